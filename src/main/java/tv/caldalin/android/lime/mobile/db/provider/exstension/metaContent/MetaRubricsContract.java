/*
 * Describes an SQLite table that pairs parent ids with rubric ids. It also gives the content URIs
 * and MIME types for reaching that table. Columns holds the stored column names, Qualified
 * prefixes them with "metaRubrics." and Names prefixes them with "metaRubrics_". PROJECTION_MAP
 * joins the last two by selecting each qualified column under its underscore alias. The URI
 * builders append an id either directly or after a parent_id or rubric_id segment, and
 * getCreateSql returns the drop-and-create script.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaRubricsContract {
    public static final String TABLE_NAME = "metaRubrics";
    public static final String URI_PATH = "metaRubrics";
    public static final String SORT_NAME = Columns.PARENT_ID + " ASC";

    /**
     * Appended to URI_PATH this gives metaRubrics/rubric_id/#, the shape buildUriByRubric
     * produces; in UriMatcher patterns # matches a run of digits.
     */
    public static final String RUBRIC_URI_STRING = "/" + Columns.RUBRIC_ID + "/" + "#";
    public static final String META_URI_STRING = "/" + Columns.PARENT_ID + "/" + "#";


    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names.PARENT_ID,
            Names.RUBRIC_ID
    };

    /**
     * Each entry in PROJECTION is a key here, and the value is the SQL selected for it; for
     * example metaRubrics_parent_id maps to metaRubrics.parent_id AS metaRubrics_parent_id, so the
     * cursor column keeps the prefixed name.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        // The bare _id is qualified but not aliased, so it comes back under the name _id.
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names.PARENT_ID, Qualified.PARENT_ID + " AS " + Names.PARENT_ID);
        PROJECTION_MAP.put(Names.RUBRIC_ID, Qualified.RUBRIC_ID + " AS " + Names.RUBRIC_ID);

    }

    public interface Columns extends BaseColumns {
        String PARENT_ID = "parent_id";
        String RUBRIC_ID = "rubric_id";
        String RUBRIC_NAME = "rubric_name";

    }

    public interface Names {

        String _ID = TABLE_NAME + "_" + BaseColumns._ID;
        String PARENT_ID = TABLE_NAME + "_" + Columns.PARENT_ID;
        String RUBRIC_ID = TABLE_NAME + "_" + Columns.RUBRIC_ID;
        String RUBRIC_NAME = TABLE_NAME + "_" + Columns.RUBRIC_NAME;


    }

    public interface Qualified {
        String _ID = TABLE_NAME + "." + BaseColumns._ID;
        String PARENT_ID = TABLE_NAME + "." + Columns.PARENT_ID;
        String RUBRIC_ID = TABLE_NAME + "." + Columns.RUBRIC_ID;
        String RUBRIC_NAME = TABLE_NAME + "." + Columns.RUBRIC_NAME;

    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
    /**
     * buildUriByMeta(7) yields CONTENT_URI followed by /parent_id/7, which matches URI_PATH plus
     * META_URI_STRING.
     */
    public static Uri buildUriByMeta(long id) {
        return CONTENT_URI.buildUpon().appendPath(Columns.PARENT_ID)
                .appendPath(String.valueOf(id)).build();
    }
    public static Uri buildUriByRubric(long id) {
        return CONTENT_URI.buildUpon().appendPath(Columns.RUBRIC_ID)
                .appendPath(String.valueOf(id)).build();
    }



    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    private static final String HASH = "#";
    private static final String SLASH = "/";

    /**
     * The returned string holds two statements, a drop and a create, so running it discards any
     * existing rows before the empty table is built.
     */
    public static String getCreateSql() {
        String sql = null;
        StringBuilder sb = new StringBuilder();

        // "//" separates the drop and create statements
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // LONG contains no INT, so SQLite gives this column NUMERIC affinity; it is then its own
        // unique key rather than an alias for the rowid. ON CONFLICT IGNORE skips, without error,
        // an insert that repeats a stored _id, and the old row stays.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        sb.append(Columns.PARENT_ID).append(" LONG,");
        sb.append(Columns.RUBRIC_ID).append(" LONG,");
        sb.append(Columns.RUBRIC_NAME).append(" TEXT");
        sb.append(")");
        sql = sb.toString();

        return sql;
    }

}
