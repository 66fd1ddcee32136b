/*
 * Describes the genre dictionary table for the content provider: its column names, the projection
 * and projection map built from them, content URIs and MIME types, and the SQL that recreates the
 * table. Each column has two derived spellings. Qualified reads like genre_dictionary.name and is
 * used in joins. Names reads like genre_dictionary_name, so a joined cursor keeps this table's
 * columns apart from same-named columns of other tables. The projection map links each Names
 * spelling to its Qualified one through an AS alias.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class GenreDictionaryContract {

    private GenreDictionaryContract() {
    }

    public interface Columns extends BaseColumns {
        String NAME = "name";

        String EXTERNAL_ID = "external_id";

        String ACCESS_LEVEL_ID = "access_level_id";

        String SORT_ORDER = "sort_order";
    }

    public interface Qualified {//для применения в JOIN

        /**
         * TABLE_NAME is a compile-time constant, so these interface fields get its value even
         * though it is declared further down.
         */
        String _ID = TABLE_NAME + "." + Columns._ID;

        String NAME = TABLE_NAME + "." + Columns.NAME;

        String EXTERNAL_ID = TABLE_NAME + "." + Columns.EXTERNAL_ID;

        String ACCESS_LEVEL_ID = TABLE_NAME + "." + Columns.ACCESS_LEVEL_ID;

    }
    public interface Names {

        String _ID = TABLE_NAME + "_" + Columns._ID;

        String NAME = TABLE_NAME + "_" + Columns.NAME;

        String EXTERNAL_ID = TABLE_NAME + "_" + Columns.EXTERNAL_ID;

        String ACCESS_LEVEL_ID = TABLE_NAME + "_" + Columns.ACCESS_LEVEL_ID;
    }

    public static final String TABLE_NAME ="genre_dictionary";

    public static final String URI_PATH = TABLE_NAME;

    /**
     * Holds both the bare _id and the prefixed genre_dictionary__id, and each entry is also a key
     * of PROJECTION_MAP.
     */
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names._ID,
            Names.NAME,
            Names.EXTERNAL_ID,
            Names.ACCESS_LEVEL_ID
    };
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    public static final String SORT_NAME = TABLE_NAME + "." + Columns.NAME + " ASC";

    static {
        // Runs after PROJECTION_MAP is assigned because static initializers run in textual order.
        // Bare _id maps to the qualified column with no alias, while each prefixed key gets one;
        // for example genre_dictionary_name maps to genre_dictionary.name AS
        // genre_dictionary_name.
        PROJECTION_MAP.put(Columns._ID,Qualified._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);

        PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);

        PROJECTION_MAP.put(Names.EXTERNAL_ID, Qualified.EXTERNAL_ID + " AS " + Names.EXTERNAL_ID);
        PROJECTION_MAP.put(Names.ACCESS_LEVEL_ID, Qualified.ACCESS_LEVEL_ID + " AS " + Names.ACCESS_LEVEL_ID);
    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;

    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;

    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    public static String getCreateSql() {
        StringBuilder createTable = new StringBuilder();

        // The result holds a DROP and a CREATE statement in one string, joined by "//" rather than
        // a semicolon. ON CONFLICT IGNORE on the key makes an insert that repeats an existing _id
        // skip that row instead of failing.
        createTable.append("DROP TABLE IF EXISTS ")
                .append(TABLE_NAME)
                .append("//")
                .append("CREATE TABLE ")
                .append(TABLE_NAME)
                .append(" (")
                .append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,")
                .append(Columns.NAME).append(" TEXT,")
                .append(Columns.EXTERNAL_ID).append(" TEXT,")
                .append(Columns.ACCESS_LEVEL_ID).append(" INTEGER")
                .append(")");

        return createTable.toString();
    }

    /**
     * For id 7 this returns CONTENT_URI with "/7" appended.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /**
     * Returns a new Uri equal to CONTENT_URI, with no extra segments or parameters.
     */
    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }
}
