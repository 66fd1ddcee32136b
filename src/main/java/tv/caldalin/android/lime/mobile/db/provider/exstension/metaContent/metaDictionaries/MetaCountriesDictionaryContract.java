/*
 * Describes an SQLite lookup table of country names keyed by _id, plus its content URIs and MIME
 * types. Column names come in three forms: as stored, as table-dot-column and as
 * table-underscore-column. PROJECTION_MAP selects each qualified column under its underscore
 * alias. getCreateSql returns a drop-and-create script.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaCountriesDictionaryContract {
    public static final String TABLE_NAME = "metaCountriesDictionary";
    public static final String URI_PATH = "metaCountriesDictionary";
    /**
     * Orders by the numeric key, not by country_name, so countries come back in id order.
     */
    public static final String SORT_NAME = Columns._ID + " ASC";
    /**
     * Requests the bare _id and the prefixed country name, and each of the two has a matching key
     * in PROJECTION_MAP.
     */
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names.COUNTRY_NAME
    };

    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        // For example metaCountriesDictionary_country_name maps to
        // metaCountriesDictionary.country_name AS metaCountriesDictionary_country_name.
        PROJECTION_MAP.put(Names.COUNTRY_NAME, Qualified.COUNTRY_NAME + " AS " + Names.COUNTRY_NAME);

    }

    public interface Columns extends BaseColumns {
        String COUNTRY_NAME = "country_name";

    }

    public interface Names {
        String _ID = TABLE_NAME + "_" + BaseColumns._ID;
        String COUNTRY_NAME = TABLE_NAME + "_" + Columns.COUNTRY_NAME;
    }

    public interface Qualified {
        String _ID = TABLE_NAME + "." + BaseColumns._ID;
        String COUNTRY_NAME = TABLE_NAME + "." + Columns.COUNTRY_NAME;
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

    public static String getCreateSql() {
        String sql = null;
        StringBuilder sb = new StringBuilder();

        // "//" separates the drop and create statements
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // LONG gives NUMERIC affinity, so _id is a separate unique key and not the rowid. A
        // repeated _id on insert is skipped without error.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        sb.append(Columns.COUNTRY_NAME).append(" TEXT");
        sb.append(")");
        sql = sb.toString();

        return sql;
    }

}
