/*
 * Defines the SQLite schema, column naming and content URIs for a dictionary table of groups,
 * where each row holds an id, a name and an extended name. The aliases, qualified names, URI path
 * and MIME types are all built from TABLE_NAME, so renaming it changes them together. getCreateSql
 * produces the table's DDL, while PROJECTION, PROJECTION_MAP and SORT_NAME describe how reads
 * address the columns.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaGroupsDictionaryContract {

    public interface Columns extends BaseColumns {

        String GROUP_NAME = "group_name";
        String GROUP_EXT_NAME = "group_ext_name";

    }

    /**
     * Result-column aliases prefixed with the table name. For example, GROUP_NAME becomes
     * metaGroupsDictionary_group_name, and _ID gets a double underscore because the base name
     * already starts with one.
     */
    public interface Names {

        String _ID = TABLE_NAME + "__id";
        String GROUP_NAME = TABLE_NAME + "_" + Columns.GROUP_NAME;
        String GROUP_EXT_NAME = TABLE_NAME + "_" + Columns.GROUP_EXT_NAME;

    }

    /**
     * table.column forms such as metaGroupsDictionary.group_name, for places where a bare column
     * name could be ambiguous.
     */
    public interface Qualified {

        String _ID = TABLE_NAME + "." + Columns._ID;
        String GROUP_NAME = TABLE_NAME + "." + Columns.GROUP_NAME;
        String GROUP_EXT_NAME = TABLE_NAME + "." + Columns.GROUP_EXT_NAME;

    }

    public final static String TABLE_NAME = "metaGroupsDictionary";

    /**
     * Requests the plain _id plus the two aliased names, each of which is a key of PROJECTION_MAP.
     */
    public final static String[] PROJECTION = new String[]{
            Columns._ID, Names.GROUP_EXT_NAME, Names.GROUP_NAME
    };

    /**
     * Maps a requested column name to the SQL expression that yields it. For example, the
     * group-name alias maps to "metaGroupsDictionary.group_name AS
     * metaGroupsDictionary_group_name"; _id maps to its qualified column with no AS.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names.GROUP_NAME, Qualified.GROUP_NAME + " AS " + Names.GROUP_NAME);
        PROJECTION_MAP.put(Names.GROUP_EXT_NAME, Qualified.GROUP_EXT_NAME + " AS " + Names.GROUP_EXT_NAME);
    }

    /**
     * Sorts by the bare column rather than the alias, so it relies on the query naming the column
     * unambiguously.
     */
    public final static String SORT_NAME = Columns.GROUP_NAME + " ASC";

    public final static String URI_PATH = TABLE_NAME;
    public final static Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    private final static String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    /**
     * Prefixes the shared MIME_TYPE with Android's cursor base types, giving
     * vnd.android.cursor.dir/... for lists and vnd.android.cursor.item/... for one row.
     */
    public final static String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public final static String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * Appends the id as the last path segment; for example, 42 yields CONTENT_URI followed by /42.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Returns a DROP and a CREATE joined by "//" rather than a semicolon, so the string must be
     * split on that marker before each statement runs. Running both recreates the table empty.
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();

        // DROP TABLE
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");

        // CREATE TABLE
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // If an insert repeats an existing _id, ON CONFLICT IGNORE makes SQLite skip the new row
        // and keep the stored one.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,")
                .append(Columns.GROUP_NAME).append(" TEXT,")
                .append(Columns.GROUP_EXT_NAME).append(" TEXT");
        sb.append(")");

        return sb.toString();
    }
}
