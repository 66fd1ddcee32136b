/*
 * Describes an SQLite lookup table of award names, each with an extended name, plus its content
 * URIs and MIME types. Columns, Qualified and Names spell each column as stored, as
 * table-dot-column and as table-underscore-column. PROJECTION_MAP selects each qualified column
 * under its underscore alias. getCreateSql returns a script that drops and recreates the table.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaAwardDictionaryContract {
    public static final String TABLE_NAME = "metaAwardDictionary";
    public static final String URI_PATH = "metaAwardDictionary";
    public static final String SORT_NAME = Columns.AWARD_NAME + " ASC";
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names._ID,
            Names.AWARD_NAME,
            Names.AWARD_EXT_NAME
    };

    /**
     * For example metaAwardDictionary_award_name maps to metaAwardDictionary.award_name AS
     * metaAwardDictionary_award_name, and every PROJECTION entry has a key here.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.AWARD_NAME, Qualified.AWARD_NAME + " AS " + Names.AWARD_NAME);
        PROJECTION_MAP.put(Names.AWARD_EXT_NAME, Qualified.AWARD_EXT_NAME + " AS " + Names.AWARD_EXT_NAME);

    }

    public interface Columns extends BaseColumns {
        String AWARD_NAME = "award_name";
        String AWARD_EXT_NAME = "award_ext_name";

    }

    public interface Names {
        String _ID = TABLE_NAME + "_" + BaseColumns._ID;
        String AWARD_NAME = TABLE_NAME + "_" + Columns.AWARD_NAME;
        String AWARD_EXT_NAME = TABLE_NAME + "_" + Columns.AWARD_EXT_NAME;
    }

    public interface Qualified {
        String _ID = TABLE_NAME + "." + BaseColumns._ID;
        String AWARD_NAME = TABLE_NAME + "." + Columns.AWARD_NAME;
        String AWARD_EXT_NAME = TABLE_NAME + "." + Columns.AWARD_EXT_NAME;


    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * The dir/ prefix marks a many-row result and item/ a single row, following Android's content
     * provider convention; both types end in .metaAwardDictionary.
     */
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
     * The script is DROP TABLE IF EXISTS metaAwardDictionary, the separator, then CREATE TABLE, so
     * any stored awards are lost when it runs.
     */
    public static String getCreateSql() {
        String sql = null;
        StringBuilder sb = new StringBuilder();

        // "//" separates the drop and create statements
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // LONG gives the column NUMERIC affinity, so it is a separate unique key and not the rowid
        // alias. ON CONFLICT IGNORE skips, without error, an insert that repeats an existing _id.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        sb.append(Columns.AWARD_NAME).append(" TEXT,");
        sb.append(Columns.AWARD_EXT_NAME).append(" TEXT");
        sb.append(")");
        sql = sb.toString();

        return sql;
    }


}
