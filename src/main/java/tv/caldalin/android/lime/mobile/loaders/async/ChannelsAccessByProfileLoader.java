/*
 * Background loader that takes a profile at construction and returns the channel list from
 * ChannelWorker.getChannels, the same call ChannelsLoader makes.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public class ChannelsAccessByProfileLoader extends BaseAsyncTaskLoader<List<ChannelDomain>> {

    private Profile mProfile;

    public ChannelsAccessByProfileLoader(Context context, Profile profile) {
        super(context);
        this.mProfile = profile;
    }

    @Override
    public List<ChannelDomain> loadInBackgroundCustom() throws Exception {
        // The list from ChannelWorker is returned as is, with no sorting or filtering applied
        // here.
        return ChannelWorker.getChannels(getContext());
    }
}
