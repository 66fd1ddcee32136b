/*
 * Describes the favorites table: column names with their qualified and prefixed alias forms, a
 * projection and the map from each requested alias to its SQL expression, the drop-and-create SQL,
 * MIME types and content Uris. Each row holds an integer sort position, a type, a profile id and a
 * content id.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class FavoritesContract
        {
    public static final String TABLE_NAME = "favorites";

    public static final String URI_PATH = TABLE_NAME;

    /**
     * Unlike the values in the projection map, this names the column without the table prefix:
     * "sort_order ASC", lowest position first.
     */
    public static final String SORT_ORDER = Columns.SORT_ORDER + " ASC";

    /**
     * Holds the bare _id and each Names alias, e.g. favorites_sort_order; every entry is a key of
     * PROJECTION_MAP.
     */
    public static final String[] PROJECTION = new String[] {
            Columns._ID,
            Names._ID,
            Names.SORT_ORDER,
            Names.TYPE,
            Names.PROFILE_ID,
            Names.CONTENT_ID,
        };

    public static final Map<String, String> PROJECTION_MAP =
            new HashMap<String, String>();

    static {
        // The bare _id maps to favorites._id with no alias; every other key maps to "favorites.x
        // AS favorites_x".
        PROJECTION_MAP.put( Columns._ID, Qualified._ID );
        PROJECTION_MAP.put( Names._ID,            Qualified._ID + " AS "+ Names._ID);
        PROJECTION_MAP.put( Names.SORT_ORDER,     Qualified.SORT_ORDER + " AS " + Names.SORT_ORDER );
        PROJECTION_MAP.put( Names.TYPE,           Qualified.TYPE + " AS " + Names.TYPE);
        PROJECTION_MAP.put( Names.PROFILE_ID,    Qualified.PROFILE_ID +" AS "+Names.PROFILE_ID);
        PROJECTION_MAP.put( Names.CONTENT_ID,         Qualified.CONTENT_ID + " AS "+ Names.CONTENT_ID);
    }

    // Destination address for the content provider.
    public static final Uri CONTENT_URI =
            Uri.parse( "content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH );


    // The MIME base type of this table.
    private static final String MIME_TYPE =
            "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;

    // The MIME type of the results from CONTENT_URI.
    public static final String CONTENT_TYPE_LIST =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;

    // The MIME type of a single item from CONTENT_URI.
    public static final String CONTENT_TYPE_ITEM =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    public interface Columns extends BaseColumns {
        String SORT_ORDER = "sort_order";
        String TYPE = "type";
        String PROFILE_ID = "profile_id";
        String CONTENT_ID = "content_id";
    }

    public interface Qualified {
        String _ID = TABLE_NAME+ "."+  Columns._ID;
        String SORT_ORDER = TABLE_NAME+ "."+ Columns.SORT_ORDER;
        String TYPE = TABLE_NAME+ "."+ Columns.TYPE;
        String PROFILE_ID= TABLE_NAME+ "."+ Columns.PROFILE_ID;
        String CONTENT_ID = TABLE_NAME+ "."+ Columns.CONTENT_ID;
    }

    public interface Names {
        /**
         * Works out to favorites__id, with two underscores, because Columns._ID already starts
         * with one.
         */
        String _ID = TABLE_NAME+ "_"+  Columns._ID;
        String SORT_ORDER = TABLE_NAME+ "_"+Columns.SORT_ORDER;
        String TYPE = TABLE_NAME+ "_"+Columns.TYPE;
        String PROFILE_ID    = TABLE_NAME+ "_"+Columns.PROFILE_ID;
        String CONTENT_ID = TABLE_NAME+ "_"+Columns.CONTENT_ID;
    }

    /**
     * Fetch the sql string create for this content provider.
     */
    public static String getCreateSql () {
        // Returns three statements in one string, separated by "//": drop the table with its rows,
        // create it, then the trigger SQL. sort_order is INTEGER and profile_id is TEXT;
        // content_id is LONG, which SQLite gives NUMERIC affinity.
        return new StringBuilder().append("DROP TABLE IF EXISTS ").append(TABLE_NAME)
                .append("//")
                .append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(',').append(Columns.SORT_ORDER).append(" INTEGER")
                .append(',').append(Columns.TYPE).append(" TEXT")
                .append(',').append(Columns.PROFILE_ID).append(" TEXT")
                .append(',').append(Columns.CONTENT_ID).append(" LONG")
                .append(")")
                .append("//")
                .append(getCreateTriggerSql())
                .toString();
    }

    /**
     * Fetch the create trigger sql.
     */
    private static String getCreateTriggerSql() {
        // Its result follows the last "//" in getCreateSql; the builder has nothing appended.
        return new StringBuilder().toString();
    }

    /**
     * build Uri -> appendId(id)
     * @param id
     * @return Uri represent the parsed URI from the string
     */
    public static Uri buildUri(long id) {
        return  ContentUris.withAppendedId(CONTENT_URI, id);
    }


    /**
     * build Uri for the whole table.
     * @return Uri represent the parsed URI from the string
     */

    public static Uri buildByUri() {
        // Rebuilding with nothing added gives a Uri equal to CONTENT_URI.
        return CONTENT_URI.buildUpon()
                .build();
    }

}
