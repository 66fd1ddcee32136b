/*
 * Cursor loader that returns ContentWorker's purchased-movies cursor on the loader's background
 * thread. loadMovies can also be called directly, for example outside a LoaderManager.
 */
package tv.caldalin.android.lime.mobile.loaders.cursors;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import tv.caldalin.android.lime.mobile.content.ContentWorker;

public class PurchasedMoviesCursorLoader extends CursorLoader {

    @SuppressWarnings("unused")
    public PurchasedMoviesCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return loadMovies();
    }

    public Cursor loadMovies() {
        return ContentWorker.getPurchasedMoviesCursor(getContext());
    }
}
