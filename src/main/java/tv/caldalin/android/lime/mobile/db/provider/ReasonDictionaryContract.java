/*
 * Holds the table name, column names, projection, content URIs and MIME types for the
 * reason_dictionary table, which is served under BaseDbProvider's authority. getCreateSql returns
 * a drop-then-create script whose two statements are joined by a "//" marker rather than a
 * semicolon, so running it discards any existing rows.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ReasonDictionaryContract {

    public static final String TABLE_NAME = "reason_dictionary";
    public static final String URI_PATH = TABLE_NAME;

    /**
     * Both _id, the local autoincrement key from BaseColumns, and id, a separate stored value, are
     * selected, so a cursor exposes two distinct identifier columns.
     */
    public static final String[] PROJECTION = new String[] {
            Columns._ID,
            Columns.ID,
            Columns.NAME,
            Columns.EXTERNAL_ID,
            Columns.DESCRIPTION
    };

    public static final String SORT_NAME = Columns.NAME + " ASC";

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + TABLE_NAME);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;

    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    public interface Columns extends BaseColumns {
        String ID = "id";
        String NAME = "name";
        String EXTERNAL_ID = "external_id";
        String DESCRIPTION = "description";
    }

    private ReasonDictionaryContract() {
    }

    public static String getCreateSql() {
        // LONG is not one of SQLite's type keywords, so by its affinity rules the id column gets
        // NUMERIC affinity rather than INTEGER.
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//" +
                "CREATE TABLE " + TABLE_NAME + " (" +
                Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.ID + " LONG," +
                Columns.NAME + " TEXT," +
                Columns.EXTERNAL_ID + " TEXT," +
                Columns.DESCRIPTION + " TEXT" +
                ")";
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /**
     * Returns a new Uri with the same value as CONTENT_URI.
     */
    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }
}
