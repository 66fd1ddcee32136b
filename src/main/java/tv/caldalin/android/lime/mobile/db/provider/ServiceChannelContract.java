/*
 * Describes the serviceAndChannel table, which pairs a channel number with a service number under
 * a given _id. It follows the same three naming schemes as the search contract: bare columns,
 * "serviceAndChannel_" aliases and dotted qualified names. PROJECTION_MAP turns each alias into
 * "qualified AS alias", and getCreateSql emits a "//"-joined drop-then-create script.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class ServiceChannelContract {

    public static final String TABLE_NAME = "serviceAndChannel";
    public static final String URI_PATH = TABLE_NAME;

    /**
     * Selects the bare _id plus the aliased channel and service columns; the cursor names them
     * _id, serviceAndChannel_CHANNELL and serviceAndChannel_SERVICE.
     */
    public static final String[] PROJECTION = new String[] {
            Columns._ID,
            Names.CHANNEL,
            Names.SERVICE
    };

    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        // _id maps to the qualified column with no AS clause, unlike the other two entries.
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names.CHANNEL, Qualified.CHANNEL + " AS " + Names.CHANNEL);
        PROJECTION_MAP.put(Names.SERVICE, Qualified.SERVICE + " AS " + Names.SERVICE);
    }

    /**
     * Orders rows by the channel column, smallest first, using the dotted name so it still
     * resolves inside a join.
     */
    public static final String SORT_ORDER = Qualified.CHANNEL + " ASC";

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + TABLE_NAME);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;

    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    public interface Columns extends BaseColumns {
        /**
         * The stored column name is "CHANNELL", and every alias and qualified name built from it
         * keeps that exact spelling.
         */
        String CHANNEL = "CHANNELL";
        String SERVICE = "SERVICE";
    }

    public interface Names {
        String _ID = TABLE_NAME + "_" + Columns._ID;
        String CHANNEL = TABLE_NAME + "_" + Columns.CHANNEL;
        String SERVICE = TABLE_NAME + "_" + Columns.SERVICE;

    }

    public interface Qualified {
        String _ID = TABLE_NAME + "." + Columns._ID;
        String CHANNEL = TABLE_NAME + "." + Columns.CHANNEL;
        String SERVICE = TABLE_NAME + "." + Columns.SERVICE;
    }

    private ServiceChannelContract() {
    }

    public static String getCreateSql() {
        // The key is declared LONG, not INTEGER, so it is not an alias for SQLite's rowid. ON
        // CONFLICT IGNORE skips an insert whose _id already exists and keeps the old row.
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//" +
                "CREATE TABLE " + TABLE_NAME + " (" +
                Columns._ID + " LONG PRIMARY KEY ON CONFLICT IGNORE," +
                Columns.CHANNEL + " INTEGER," +
                Columns.SERVICE + " INTEGER" +
                ")";
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }
}
