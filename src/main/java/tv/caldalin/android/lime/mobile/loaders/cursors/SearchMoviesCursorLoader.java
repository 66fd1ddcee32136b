/*
 * Cursor loader that filters movies by a set of ids and a search string through ContentWorker. The
 * ids and the text are fixed at construction and passed unchanged on each background load.
 */
package tv.caldalin.android.lime.mobile.loaders.cursors;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import tv.caldalin.android.lime.mobile.content.ContentWorker;

public class SearchMoviesCursorLoader extends CursorLoader {
    private final String searchStr;
    private long[] ids;

    public SearchMoviesCursorLoader(Context context, long[] ids, String searchString) {
        super(context);

        this.ids = ids;
        this.searchStr = searchString;
    }

    @Override
    public Cursor loadInBackground() {
        return search(ids, searchStr);
    }

    /**
     * Uses its parameters rather than the fields, so a call with other ids or text runs the same
     * query.
     */
    private Cursor search(long[] ids, String search) {
        return ContentWorker.searchMoviesByFilter(getContext(), ids, search);
    }
}
