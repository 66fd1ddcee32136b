/*
 * Describes an SQLite lookup table of categories, each with a name and an extended name, plus its
 * content URIs and MIME types. The table name and the URI path are both
 * metaCategoriesDictionaryContract. The category constants store their values under group_name and
 * group_ext_name. PROJECTION_MAP selects each qualified column under an alias made of the table
 * name and the column. getCreateSql returns a drop-and-create script.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaCategoriesDictionaryContract {
    public static final String TABLE_NAME = "metaCategoriesDictionaryContract";
    public static final String URI_PATH = "metaCategoriesDictionaryContract";
    public static final String SORT_NAME = Columns.CATEGORY_NAME + " ASC";
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names._ID,
            Names.CATEGORY_EXT_NAME,
            Names.CATEGORY_NAME
    };

    /**
     * For example the key metaCategoriesDictionaryContract_group_name selects
     * metaCategoriesDictionaryContract.group_name under that same alias; all four PROJECTION
     * entries have keys here.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.CATEGORY_NAME, Qualified.CATEGORY_NAME + " AS " + Names.CATEGORY_NAME);
        PROJECTION_MAP.put(Names.CATEGORY_EXT_NAME, Qualified.CATEGORY_EXT_NAME + " AS " + Names.CATEGORY_EXT_NAME);
    }

    /**
     * CATEGORY_NAME and CATEGORY_EXT_NAME hold group_name and group_ext_name, and those are the
     * names that appear in SQL and in cursors.
     */
    public interface Columns extends BaseColumns {
        String CATEGORY_NAME = "group_name";
        String CATEGORY_EXT_NAME = "group_ext_name";

    }

    public interface Names {
        String _ID = TABLE_NAME + "_" + BaseColumns._ID;
        String CATEGORY_NAME = TABLE_NAME + "_" + Columns.CATEGORY_NAME;
        String CATEGORY_EXT_NAME = TABLE_NAME + "_" + Columns.CATEGORY_EXT_NAME;
    }

    public interface Qualified {
        String _ID = TABLE_NAME + "." + BaseColumns._ID;
        String CATEGORY_NAME = TABLE_NAME + "." + Columns.CATEGORY_NAME;
        String CATEGORY_EXT_NAME = TABLE_NAME + "." + Columns.CATEGORY_EXT_NAME;
    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * The returned script drops the table and its rows before creating it.
     */
    public static String getCreateSql() {
        String sql = null;
        StringBuilder sb = new StringBuilder();

        // "//" separates the drop and create statements
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // With LONG the column gets NUMERIC affinity and does not alias the rowid. ON CONFLICT
        // IGNORE skips an insert whose _id is already stored and keeps the existing row.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        sb.append(Columns.CATEGORY_NAME).append(" TEXT,");
        sb.append(Columns.CATEGORY_EXT_NAME).append(" TEXT");
        sb.append(")");
        sql = sb.toString();
        return sql;
    }
}
