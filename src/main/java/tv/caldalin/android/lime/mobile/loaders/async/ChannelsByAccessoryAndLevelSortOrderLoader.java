/*
 * Background loader that turns ChannelWorker's channel cursor into a ChannelDomain list without
 * sorting it again, so the entries keep the order in which the cursor query returns the rows.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class ChannelsByAccessoryAndLevelSortOrderLoader extends BaseAsyncTaskLoader<List<ChannelDomain>> {

    public ChannelsByAccessoryAndLevelSortOrderLoader(Context context) {
        super(context);
    }

    @Override
    public List<ChannelDomain> loadInBackgroundCustom() throws Exception {
        return ChannelDomain.getList(ChannelWorker.getChannelsCursor(getContext()));
    }
}
