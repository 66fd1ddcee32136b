/*
 * Cursor loader that asks ContentWorker for serials matching the given genre ids, with the
 * sortByName flag passed through unchanged, and returns that cursor on the loader's background
 * thread.
 */
package tv.caldalin.android.lime.mobile.loaders.cursors;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import tv.caldalin.android.lime.mobile.content.ContentWorker;

public class SearchSerialsByGenresCursorLoader extends CursorLoader {
    private long[] ids;
    private boolean sortByName;

    public SearchSerialsByGenresCursorLoader(Context context, long[] ids, boolean sortByName) {
        super(context);

        this.ids = ids;
        this.sortByName = sortByName;
    }

    @Override
    public Cursor loadInBackground() {
        return ContentWorker.getSerialsByGenresCursor(getContext(), ids, sortByName);
    }
}
