/*
 * Loader for the main page's top-programs list. Its background work is one call that asks the
 * channel worker for the top ten programs with the loader's context, and any exception it throws
 * propagates to the base loader.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class MainPageTopProgramsLoader extends BaseAsyncTaskLoader<List<EPGDomain>> {

    public MainPageTopProgramsLoader(Context context) {
        super(context);
    }

    @Override
    public List<EPGDomain> loadInBackgroundCustom() throws Exception {
        return ChannelWorker.loadTop10Programs(getContext());
    }
}
