/*
 * Background loader whose result is ChannelWorker.getChannels for this loader's context, returned
 * without changes; any exception passes up to the base loader.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class ChannelsLoader extends BaseAsyncTaskLoader<List<ChannelDomain>> {

    public ChannelsLoader(Context context) {
        super(context);
    }

    @Override
    public List<ChannelDomain> loadInBackgroundCustom() throws Exception {
        return ChannelWorker.getChannels(getContext());
    }
}
