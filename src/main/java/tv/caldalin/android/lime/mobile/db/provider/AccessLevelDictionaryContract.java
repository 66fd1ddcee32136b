/*
 * Defines the schema and access constants for the access level dictionary table: the SQL that
 * recreates it, the content URIs and MIME types that address it, and three spellings of each
 * column name. Columns holds the bare names used in the create SQL, Names holds table-prefixed
 * aliases, and Qualified holds dotted table.column references. The static block ties the last two
 * together in PROJECTION_MAP, and PROJECTION lists names a query can request through that map.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class AccessLevelDictionaryContract {
    private AccessLevelDictionaryContract() {
    }
    public static final String TABLE_NAME = "access_level_dictionary";
    /**
     * Expands to "sort_order DESC", so rows with higher sort_order values come first.
     */
    public static final String SORT_ORDER = Columns.SORT_ORDER + " DESC";


    /**
     * Returns a DROP and a CREATE statement in one string joined by "//", so a caller has to split
     * on that separator and run each part on its own. Because the table is dropped first, running
     * the script discards any existing rows.
     */
    public static String getCreateSql() {
        // Statements are separated by "//"
        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sqlQuery.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        sqlQuery.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        // UNIQUE makes an insert fail the constraint when another row already has the same id;
        // SQLite gives the LONG type name numeric affinity.
        sqlQuery.append(Columns.ID).append(" LONG UNIQUE,");
        sqlQuery.append(Columns.NAME).append(" TEXT,");
        sqlQuery.append(Columns.SORT_ORDER).append(" LONG,");
        sqlQuery.append(Columns.DESCRIPTION).append(" TEXT");
        sqlQuery.append(")");
        return sqlQuery.toString();
    }


    /**
     * The URI path which is used to identify this table in the content URI.
     * This is usually the table's name.
     */
    public static final String URI_PATH = "access_level_dictionary";
    /**
     * The projection that contains all columns from the {@code access_level_dictionary} table.
     */
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names.ID,
            Names.NAME,
            Names.DESCRIPTION,
            Names.SORT_ORDER
    };
    /**
     * The projection map that is used to map column names for a SQLite
     * query.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    /**
     * Appends the row id as a path segment, e.g. buildUri(7) gives CONTENT_URI followed by "/7".
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /**
     * Rebuilds CONTENT_URI with no changes, so the result equals the table URI itself.
     */
    public static Uri buildByUri() {
        Uri uri = CONTENT_URI.buildUpon().build();
        return uri;
    }
    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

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
        String ID = "id";
        String DESCRIPTION = "description";
        String NAME = "name";
        String SORT_ORDER = "sort_order";
    }

    public interface Names {
        public static final String _ID = TABLE_NAME + "_" + BaseColumns._ID;
        public static final String ID = TABLE_NAME + "_id";
        public static final String NAME = TABLE_NAME + "_name";
        public static final String DESCRIPTION = TABLE_NAME + "_description";
        public static final String SORT_ORDER = TABLE_NAME + "_sort_order";

    }
    public interface Qualified {
        public static final String _ID = TABLE_NAME + "." + BaseColumns._ID;
        public static final String ID = TABLE_NAME + "." + Columns.ID;
        public static final String NAME = TABLE_NAME + "." + Columns.NAME;
        public static final String DESCRIPTION = TABLE_NAME + "." + Columns.DESCRIPTION;
        public static final String SORT_ORDER = TABLE_NAME + "." + Columns.SORT_ORDER;

    }

    static {
        // Maps the plain _id to its qualified column with no alias. Each following entry maps an
        // alias to "table.column AS alias", e.g. "access_level_dictionary_name" becomes
        // "access_level_dictionary.name AS access_level_dictionary_name".
        PROJECTION_MAP.put(Columns._ID, TABLE_NAME + "." + Columns._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.ID, Qualified.ID + " AS " + Names.ID);
        PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);
        PROJECTION_MAP.put(Names.DESCRIPTION, Qualified.DESCRIPTION + " AS " + Names.DESCRIPTION);
        PROJECTION_MAP.put(Names.SORT_ORDER, Qualified.SORT_ORDER + " AS " + Names.SORT_ORDER);

    }


}
