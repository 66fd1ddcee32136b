/*
 * Loader that fetches the details of one meta-content item by its id through the content worker.
 * The result is delivered unchanged, and any exception propagates to the base loader.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class MovieByIdLoader extends BaseAsyncTaskLoader<MetaContentDomain> {

    private long mIdMovie;

    public MovieByIdLoader(Context context, long id) {
        super(context);
        mIdMovie = id;
    }

    @Override
    public MetaContentDomain loadInBackgroundCustom() throws Exception {
        return ContentWorker.loadDetailsFromUC(mIdMovie, getContext());
    }
}
