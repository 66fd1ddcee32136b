/*
 * Loads the purchased movie content for the current context in the background by delegating to
 * ContentWorker.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class PurchasedMoviesLoader extends BaseAsyncTaskLoader<List<MetaContentDomain>> {

    public PurchasedMoviesLoader(Context context) {
        super(context);
    }

    @Override
    public List<MetaContentDomain> loadInBackgroundCustom() throws Exception {
        return loadMovies();
    }

    /**
     * Public, so a caller can run the same query directly without going through the loader.
     */
    public List<MetaContentDomain> loadMovies() {
        List<MetaContentDomain> purchasedMetaContentDomains = ContentWorker.loadPurchasedMovies(getContext());
        return purchasedMetaContentDomains;
    }

}
