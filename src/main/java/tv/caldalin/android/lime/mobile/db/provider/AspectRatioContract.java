/*
 * Describes the aspect_ratio table, whose rows hold a content type, a content id, an update time
 * and an integer aspect ratio, plus the constants used to reach it through a content provider.
 * getCreateSql builds the drop-and-create script, the URI builders derive their results from
 * CONTENT_URI, and the static block fills PROJECTION_MAP so each Names alias resolves to its
 * Qualified column. The three nested interfaces give each column as a bare name, a table-prefixed
 * alias and a dotted reference.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class AspectRatioContract {
    public static final String TABLE_NAME = "aspect_ratio";
    /**
     * Resolves to "aspect_ratio.update_time ASC", oldest update time first, while SORT_NAME below
     * orders by the qualified content id. Both sort strings use dotted references, so they stay
     * unambiguous when a query joins other tables.
     */
    public static final String SORT_UPDATE_TIME = Qualified.UPDATE_TIME + " ASC";
    public static final String SORT_NAME = Qualified.CONTENT_ID + "  ASC";

    /**
     * Builds the DROP, CREATE and trigger text joined by "//"; the caller splits on that separator
     * and runs each piece. Because getCreateTriggerSql returns an empty string, the script ends
     * with a separator followed by nothing, so the last piece after splitting is empty.
     */
    public static String getCreateSql() {
        // Statements are separated by "//"
        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sqlQuery.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        sqlQuery.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sqlQuery.append(Columns.CONTENT_TYPE).append(" TEXT,");
        sqlQuery.append(Columns.CONTENT_ID).append(" LONG,");
        sqlQuery.append(Columns.UPDATE_TIME).append(" LONG, ");
        sqlQuery.append(Columns.ASPECT_RATIO).append(" INTEGER");
        sqlQuery.append(")");
        sqlQuery.append("//");
        sqlQuery.append(getCreateTriggerSql());
        return sqlQuery.toString();
    }


    /**
     * Nothing is appended to the builder, so the result is the empty string.
     */
    private static String getCreateTriggerSql() {
        StringBuilder sqlQuery1 = new StringBuilder();

        return sqlQuery1.toString();
    }

    /**
     * The URI path which is used to identify this table in the content URI.
     * This is usually the table's name.
     */
    public static final String URI_PATH = TABLE_NAME;
    /**
     * The projection that contains all columns from the {@code aspect_ratio} table.
     */
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names._ID,
            Names.CONTENT_TYPE,
            Names.CONTENT_ID,
            Names.UPDATE_TIME,
            Names.ASPECT_RATIO,
    };
    /**
     * The projection map that is used to map column names for a SQLite
     * query.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    /**
     * Appends the row id as the last path segment of CONTENT_URI.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        Uri uri = CONTENT_URI.buildUpon().build();
        return uri;
    }

    /**
     * Adds a query parameter named limit that holds both numbers joined by a comma; the
     * concatenation happens before String.valueOf, which returns that same text. For example,
     * buildLimitUri(0, 20) sets limit to "0,20".
     */
    public static Uri buildLimitUri(int limitFrom, int limitTo) {
        Uri uri = CONTENT_URI.buildUpon().
                appendQueryParameter("limit",
                        String.valueOf(limitFrom + "," + limitTo)).
                build();
        return uri;

    }


    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Shared by both MIME type constants below, which differ only in the dir or item base type
     * placed before the slash.
     */
    private static final String MIME_TYPE = "vnd."
            + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + MIME_TYPE;
    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + MIME_TYPE;


    public interface Columns extends BaseColumns {
        String CONTENT_ID = "content_id";


        String ASPECT_RATIO = "aspect_ratio";

        String CONTENT_TYPE = "content_type";

        String UPDATE_TIME = "update_time";


    }

    public interface Names {
        public static final String CONTENT_ID = TABLE_NAME + "_content_id";
        public static final String CONTENT_TYPE = TABLE_NAME + "_content_type";
        public static final String UPDATE_TIME = TABLE_NAME + "_update_time";
        public static final String ASPECT_RATIO = TABLE_NAME + "_aspect_ratio";
        public static final String _ID = TABLE_NAME + "_" + BaseColumns._ID;

    }

    public interface Qualified {
        public static final String CONTENT_ID = TABLE_NAME + "." + Columns.CONTENT_ID;
        public static final String CONTENT_TYPE = TABLE_NAME + "." + Columns.CONTENT_TYPE;
        public static final String UPDATE_TIME = TABLE_NAME + "." + Columns.UPDATE_TIME;

        public static final String ASPECT_RATIO = TABLE_NAME + "." + Columns.ASPECT_RATIO;
        public static final String _ID = TABLE_NAME + "." + BaseColumns._ID;
    }

    static {


        // The first entry leaves _id unaliased. The rest map each alias to "aspect_ratio.column AS
        // alias", e.g. Names.CONTENT_ID maps to "aspect_ratio.content_id AS
        // aspect_ratio_content_id", so columns from different tables in a join keep distinct
        // result names.
        PROJECTION_MAP.put(Columns._ID, TABLE_NAME + "." + Columns._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.CONTENT_TYPE, Qualified.CONTENT_TYPE + " AS " + Names.CONTENT_TYPE);
        PROJECTION_MAP.put(Names.CONTENT_ID, Qualified.CONTENT_ID + " AS " + Names.CONTENT_ID);
        PROJECTION_MAP.put(Names.UPDATE_TIME, Qualified.UPDATE_TIME + " AS " + Names.UPDATE_TIME);
        PROJECTION_MAP.put(Names.ASPECT_RATIO, Qualified.ASPECT_RATIO + " AS " + Names.ASPECT_RATIO);


    }


}
