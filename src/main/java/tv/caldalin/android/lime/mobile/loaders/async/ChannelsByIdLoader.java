/*
 * Background loader for a single channel, looked up by the id given at construction.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class ChannelsByIdLoader extends BaseAsyncTaskLoader<ChannelDomain> {

    /**
     * Package-private id, fixed at construction and passed unchanged to loadChannelById on each
     * load.
     */
    long channelId;

    public ChannelsByIdLoader(Context context, long channelId) {
        super(context);
        this.channelId = channelId;
    }

    @Override
    public ChannelDomain loadInBackgroundCustom() throws Exception {

        return ChannelWorker.loadChannelById(getContext(), channelId);

    }
}
