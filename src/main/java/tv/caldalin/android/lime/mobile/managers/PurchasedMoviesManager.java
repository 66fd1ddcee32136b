/*
 * Keeps one process-wide manager that owns a single PurchaseLoader for purchased content and
 * restarts it on demand. The first update() builds and registers the loader. Later calls reset and
 * stop it before starting it again. The loader caches its last result and replays it when it
 * starts.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.List;

import tv.caldalin.android.lime.mobile.exeptions.ExceptionManager;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.PurchasedContent;

public class PurchasedMoviesManager {

    private final String TAG = "PurchasedMoviesManager";

    private static PurchasedMoviesManager instance = null;

    private final int PURCHAISE_CONTENT_LOADER_ID = 3;

    private Context context;


    /**
     * Lazy singleton: the instance keeps the Context from the first call for its whole life, and
     * later arguments are ignored.
     */
    public static PurchasedMoviesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PurchasedMoviesManager(context);
        }
        return instance;
    }

    public PurchasedMoviesManager(Context context) {
        this.context = context;
    }

    private PurchaseLoader loader;

    public void update() {
        Logger.i(TAG, "update");

        if (loader == null) {
            loader = new PurchaseLoader(context);
            loader.registerListener(PURCHAISE_CONTENT_LOADER_ID, new Loader.OnLoadCompleteListener<List<PurchasedContent>>() {
                @Override
                public void onLoadComplete(Loader<List<PurchasedContent>> loader, List<PurchasedContent> data) {

                }

            });
        } else {
            // Resetting first clears the cached list, so the startLoading below finds no cache and
            // forces a new background load.
            loader.reset();
            loader.stopLoading();
        }
        loader.startLoading();

    }


    public static class PurchaseLoader extends AsyncTaskLoader<List<PurchasedContent>> {

        private List<PurchasedContent> movieItems;

        public PurchaseLoader(Context context) {
            super(context);
        }

        @Override
        public List<PurchasedContent> loadInBackground() {
            ExceptionManager.notImplementedinSDP();
            return null;
        }

        /**
         * The result is cached even when the loader is not started, so the next onStartLoading can
         * replay it.
         */
        @Override
        public void deliverResult(List<PurchasedContent> data) {

            movieItems = data;

            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        /**
         * Replays any cached list at once. It then forces a new load only when content has changed
         * or nothing is cached yet.
         */
        @Override
        protected void onStartLoading() {
            if (movieItems != null)
                deliverResult(movieItems);


            if (takeContentChanged() || movieItems == null)
                forceLoad();

        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public void onCanceled(List<PurchasedContent> data) {
            super.onCanceled(data);
        }

        /**
         * Cancels any running load and drops the cached list, so the next start must load again.
         */
        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            if (movieItems != null) {
                movieItems = null;
            }
        }
    }

}
