/*
 * Background service that loads one channel's programme guide for one day and then broadcasts
 * completion. Callers build the start intent with newIntent, which packs the channel id and the
 * day string. onHandleIntent parses the day, computes the day's last second, runs the load and
 * broadcasts the channel id and start date.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.util.Date;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.sdk.internal.utils.DateUtils;

public class LoadChannelsEpgByChannel extends IntentService {

    static final String CHANNEL_ID = "channel_id";
    static final String DAY = "day";

    public static String ACTION_RELOAD_CHANNEL_EPGS_COMPLETE = "action_reload_channel_epgs_complete";

    public static final String TAG = "LoadChannelsEpgByChannel";

    public static Intent newIntent(Context context, long idChannel, String date) {
        Intent intent = new Intent(context, LoadChannelsEpgByChannel.class);

        intent.putExtra(CHANNEL_ID, idChannel);
        intent.putExtra(DAY, date);

        return intent;
    }

    public LoadChannelsEpgByChannel() {
        super(LoadChannelsEpgByChannel.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing channel id is read as 0.
        long idChannel = intent.getLongExtra(CHANNEL_ID, 0);
        Date startDate, endDate;
        String day = intent.getStringExtra(DAY);
        try {
            startDate = DateUtils.parseSdpDate(day);
        } catch (ParseException e) {
            // If the SDK date format fails, the text is parsed with the Date(String) constructor
            // instead, which throws for text it cannot read either.
            startDate = new Date(day);
        }

        // end of the day, in seconds
        long DAY_MS = 86399;
        // Adds 86399 seconds to the start in whole seconds. For example, a start of 00:00:00 gives
        // an end of 23:59:59 the same day; any milliseconds in the start are dropped by the
        // division.
        long endLong = (startDate.getTime() / 1000) + DAY_MS;

        endDate = new Date(endLong * 1000L);

        ChannelWorker.loadChannelsEpgByChannel(BaseApp.getInstance().getApplicationContext(), idChannel, startDate, endDate);

        // The broadcast is sent after the load call returns, so receivers see completion only once
        // the guide load has finished or thrown.
        Intent broadcast = new Intent(LoadChannelsEpgByChannel.ACTION_RELOAD_CHANNEL_EPGS_COMPLETE);
        broadcast.putExtra("channelId", idChannel);
        broadcast.putExtra("date", startDate);

        sendBroadcast(broadcast);
    }
}
