/*
 * Saves a reordered channel list off the main thread. newIntent parcels the list into an intent.
 * onHandleIntent reads it back and hands the whole list to saveList, called on its first element.
 */
package tv.caldalin.android.lime.mobile.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;

public class SaveChannelsSortingService extends IntentService {
    private static final String LOG_TAG = SaveChannelsSortingService.class.getSimpleName();
    public static final String EXTRA_CHANNELS = "extra_channels";

    public SaveChannelsSortingService() {
        super(LOG_TAG);
    }

    public static Intent newIntent(Context context, List<ChannelDomain> channelDomains) {
        Intent intent = new Intent(context, SaveChannelsSortingService.class);
        // The cast needs the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        intent.putParcelableArrayListExtra(EXTRA_CHANNELS, (ArrayList<? extends Parcelable>) channelDomains);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The list is null when the extra is missing. An empty list passes this check and is then
        // dropped by the size test below.
        List<ChannelDomain> channels = intent.getParcelableArrayListExtra(EXTRA_CHANNELS);
        if (channels == null) {
            return;
        }
        List<Long> ids = new ArrayList<>(channels.size());
        ContentResolver resolver = getContentResolver();

        for (ChannelDomain channelDomain : channels) {
            ids.add(channelDomain.channel.getId());
        }
        if (channels != null && channels.size() > 0) {
            // The first element is only the receiver of saveList; the entire list is passed as the
            // argument.
            ChannelDomain channelDomain = channels.get(0);
            channelDomain.saveList(resolver, channels);
        }
    }

}
