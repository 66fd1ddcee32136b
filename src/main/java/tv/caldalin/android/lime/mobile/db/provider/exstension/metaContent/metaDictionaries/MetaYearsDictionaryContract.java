/*
 * Supplies the schema, alias and content URI constants for a dictionary of years, a table with
 * only an id and one text column. Aliases, qualified names, the URI path and the MIME types are
 * all composed from TABLE_NAME. getCreateSql defines the table, and PROJECTION with PROJECTION_MAP
 * expose its single value column under a table-prefixed alias.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaYearsDictionaryContract {

    public interface Columns extends BaseColumns {

        String YEAR = "year_name";

    }

    /**
     * metaYearsDictionaryContract_year_name and the _id alias, each made by joining the table name
     * and column name with an underscore.
     */
    public interface Names {

        String _ID = TABLE_NAME + "__id";
        String YEAR = TABLE_NAME + "_" + Columns.YEAR;

    }

    public interface Qualified {

        String _ID = TABLE_NAME + "." + Columns._ID;
        String YEAR = TABLE_NAME + "." + Columns.YEAR;


    }

    public final static String TABLE_NAME = "metaYearsDictionaryContract";

    /**
     * The bare _id plus the year alias; both are keys of PROJECTION_MAP.
     */
    public final static String[] PROJECTION = new String[]{
            Columns._ID, Names.YEAR
    };

    /**
     * Requesting the year alias yields "metaYearsDictionaryContract.year_name AS
     * metaYearsDictionaryContract_year_name".
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names.YEAR, Qualified.YEAR + " AS " + Names.YEAR);
    }

    /**
     * year_name is TEXT, so the order is by string: "1999" sorts before "999" because '1' precedes
     * '9'.
     */
    public final static String SORT_NAME = Columns.YEAR + " ASC";


    public final static String URI_PATH = TABLE_NAME;
    public final static Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    private final static String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    public final static String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public final static String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * Appends the id, e.g. CONTENT_URI/2010 for id 2010.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * A DROP and a CREATE joined by "//", to be split before execution. Running both empties the
     * table.
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();

        // DROP TABLE
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");

        // CREATE TABLE
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // INTEGER PRIMARY KEY, unlike LONG in the other tables, makes _id an alias of SQLite's
        // rowid. Duplicate ids are still ignored on insert.
        sb.append(Columns._ID).append(" INTEGER PRIMARY KEY ON CONFLICT IGNORE,")
                .append(Columns.YEAR).append(" TEXT");
        sb.append(")");

        return sb.toString();
    }
}
