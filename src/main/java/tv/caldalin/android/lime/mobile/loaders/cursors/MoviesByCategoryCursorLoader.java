/*
 * Cursor loader for movies of a single category id. It only produces a cursor for the favorites
 * id, through ContentWorker's favorites query for movies.
 */
package tv.caldalin.android.lime.mobile.loaders.cursors;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import tv.caldalin.android.lime.mobile.content.ContentWorker;

public class MoviesByCategoryCursorLoader extends CursorLoader {
    private long mCategoryId;

    public MoviesByCategoryCursorLoader(Context context, long categoryId) {
        super(context);
        // Sets the sort order on the underlying CursorLoader at construction, before any load
        // runs.
        setSortOrder("sort_order ASC");
        mCategoryId = categoryId;
    }

    @Override
    public Cursor loadInBackground() {
        return loadMovies(mCategoryId);
    }

    public Cursor loadMovies(long categoryId) {
        // Starts as null, so a category other than favorites hands a null cursor to the loader
        // callbacks.
        Cursor moviesCursor = null;

        // Long.MAX_VALUE selects favorites; other categories yield no cursor
        if (categoryId == Long.MAX_VALUE) {
            moviesCursor = ContentWorker.getFavoritesCursor(getContext(), "Movies");
        }

        return moviesCursor;
    }
}
