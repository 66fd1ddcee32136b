/*
 * Describes an SQLite table of trailer rows, each with a parent id, a hosting service and a URL,
 * plus the content URIs and MIME types used to reach it. Columns holds the stored names, and
 * Qualified and Names prefix them with the table name and either a dot or an underscore.
 * PROJECTION_MAP selects each qualified column under its underscore alias. The URI builders append
 * an id directly or after a parent_id segment, and getCreateSql returns the drop-and-create
 * script.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaTrailerContract {
    public static final String TABLE_NAME = "metaTrailer";
    public static final String URI_PATH = "metaTrailer";
    public static final String SORT_NAME = Columns.PARENT_ID + " ASC";

    /**
     * Appended to URI_PATH this gives metaTrailer/parent_id/#, the shape buildUriByMeta produces,
     * for example metaTrailer/parent_id/12.
     */
    public static final String META_URI_STRING = "/" + Columns.PARENT_ID + "/" + "#";

    /**
     * _id is requested twice, once bare and once as metaTrailer__id (table name, underscore, then
     * _id). Both keys resolve in PROJECTION_MAP to the same column metaTrailer._id.
     */
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names._ID,
            Names.PARENT_ID,
            Names.HOSTING_SERVICE,
            Names.URL
    };

    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        // For example metaTrailer_url maps to metaTrailer.url AS metaTrailer_url, so a cursor
        // reads the URL under the prefixed name.
        PROJECTION_MAP.put(Names.PARENT_ID, Qualified.PARENT_ID + " AS " + Names.PARENT_ID);
        PROJECTION_MAP.put(Names.HOSTING_SERVICE, Qualified.HOSTING_SERVICE + " AS " + Names.HOSTING_SERVICE);
        PROJECTION_MAP.put(Names.URL, Qualified.URL + " AS " + Names.URL);
    }

    public interface Columns extends BaseColumns {
        String PARENT_ID = "parent_id";
        String HOSTING_SERVICE = "hosting_service";
        String URL = "url";
    }

    /**
     * The table prefix keeps these aliases apart from same-named columns such as parent_id in
     * other tables of this provider.
     */
    public interface Names {
        String _ID = TABLE_NAME + "_" + BaseColumns._ID;
        String PARENT_ID = TABLE_NAME + "_" + Columns.PARENT_ID;
        String HOSTING_SERVICE = TABLE_NAME + "_" + Columns.HOSTING_SERVICE;
        String URL = TABLE_NAME + "_" + Columns.URL;
    }

    public interface Qualified {
        String _ID = TABLE_NAME + "." + BaseColumns._ID;
        String PARENT_ID = TABLE_NAME + "." + Columns.PARENT_ID;
        String HOSTING_SERVICE = TABLE_NAME + "." + Columns.HOSTING_SERVICE;
        String URL = TABLE_NAME + "." + Columns.URL;

    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    /**
     * buildUri(5) appends /5 to CONTENT_URI, giving a single-row URI ending in metaTrailer/5.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildUriByMeta(long id) {
        return CONTENT_URI.buildUpon().appendPath(Columns.PARENT_ID)
                .appendPath(String.valueOf(id)).build();
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    private static final String HASH = "#";
    private static final String SLASH = "/";

    public static String getCreateSql() {
        String sql = null;
        StringBuilder sb = new StringBuilder();
        // "//" separates the drop and create statements
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // Because LONG is not INTEGER, the column gets NUMERIC affinity and is not the rowid
        // alias. ON CONFLICT IGNORE drops an insert whose _id already exists and keeps the stored
        // row.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        sb.append(Columns.PARENT_ID).append(" LONG,");
        sb.append(Columns.URL).append(" TEXT,");
        sb.append(Columns.HOSTING_SERVICE).append(" TEXT");
        sb.append(")");
        sql = sb.toString();


        return sql;
    }

}
