/*
 * Reads every channel through a cursor, converts the rows to ChannelDomain objects and returns
 * them ordered by numeric id.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class ChannelsAllLoader extends BaseAsyncTaskLoader<List<ChannelDomain>> {

    public ChannelsAllLoader(Context context) {
        super(context);
    }

    @Override
    public List<ChannelDomain> loadInBackgroundCustom() throws Exception {

        Cursor channelsCursor = ChannelWorker.getAllChannelsCursor(getContext());
        List<ChannelDomain> list = ChannelDomain.getList(channelsCursor);
        // The return value of sortByNumId is not used, so the ordering is applied to this same
        // list, which is then returned.
        ChannelDomain.sortByNumId(list);
        return list;
    }
}
