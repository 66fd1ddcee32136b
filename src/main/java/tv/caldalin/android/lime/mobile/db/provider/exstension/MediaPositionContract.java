/*
 * Describes the media_position table: column names, their qualified and prefixed alias forms, a
 * projection with its expression map, the drop-and-create SQL, MIME types, and Uris for a row, the
 * whole table or a page. Each row carries a type, a numeric value, content and resource ids, an
 * action, a logo, a date and a profile name. SORT_ORDER lists rows by date, largest first.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class MediaPositionContract
        {
    public static final String TABLE_NAME = "media_position";

    public static final String URI_PATH = TABLE_NAME;


    /**
     * "media_position.date  DESC": rows with the largest date value come first.
     */
    public static final String SORT_ORDER = Qualified.DATE + "  DESC";

    /**
     * Starts with the bare _id, then each Names alias in the same order as Columns. All ten
     * entries are keys of PROJECTION_MAP.
     */
    public static final String[] PROJECTION = new String[] {
            Columns._ID,
            Names._ID,
            Names.TYPE ,
            Names.VALUE ,
            Names.CONTENT_ID ,
            Names.RESOURCE_ID ,
            Names.ACTION ,
            Names.LOGO ,
            Names.DATE,
            Names.PROFILE_NAME,
        };

    public static final Map<String, String> PROJECTION_MAP =
            new HashMap<String, String>();

    static {
        // Each key is what a caller selects and each value is the SQL expression. The bare _id key
        // gets media_position._id, while e.g. Names.DATE gets "media_position.date AS
        // media_position_date".
        PROJECTION_MAP.put( Columns._ID, Qualified._ID );
        PROJECTION_MAP.put( Names._ID,            Qualified._ID + " AS "+ Names._ID);
        PROJECTION_MAP.put( Names.TYPE,    Qualified.TYPE +" AS "+Names.TYPE);
        PROJECTION_MAP.put( Names.VALUE,         Qualified.VALUE + " AS "+ Names.VALUE);
        PROJECTION_MAP.put( Names.CONTENT_ID,           Qualified.CONTENT_ID + " AS " + Names.CONTENT_ID);
        PROJECTION_MAP.put( Names.RESOURCE_ID,           Qualified.RESOURCE_ID + " AS " + Names.RESOURCE_ID);
        PROJECTION_MAP.put( Names.ACTION,           Qualified.ACTION + " AS " + Names.ACTION);
        PROJECTION_MAP.put( Names.LOGO,           Qualified.LOGO + " AS " + Names.LOGO);
        PROJECTION_MAP.put( Names.DATE,           Qualified.DATE + " AS " + Names.DATE);
        PROJECTION_MAP.put( Names.PROFILE_NAME,           Qualified.PROFILE_NAME + " AS " + Names.PROFILE_NAME);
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
        String TYPE = "type";
        /**
         * VALUE is stored under the column name "itemCallback", so its qualified form is
         * media_position.itemCallback and its alias is media_position_itemCallback.
         */
        String VALUE = "itemCallback";
        String CONTENT_ID = "content_id";
        String RESOURCE_ID = "resource_id";
        String ACTION = "action";
        String LOGO = "logo";
        String DATE = "date";
        String PROFILE_NAME = "profile_name";
    }

    public interface Qualified {
        String _ID = TABLE_NAME+ "."+  Columns._ID;
        String TYPE = TABLE_NAME+ "."+ Columns.TYPE;
        String VALUE= TABLE_NAME+ "."+ Columns.VALUE;
        String CONTENT_ID = TABLE_NAME+ "."+ Columns.CONTENT_ID;
        String RESOURCE_ID = TABLE_NAME+ "."+ Columns.RESOURCE_ID;
        String ACTION = TABLE_NAME+ "."+ Columns.ACTION;
        String LOGO = TABLE_NAME+ "."+ Columns.LOGO;
        String DATE = TABLE_NAME+ "."+ Columns.DATE;
        String PROFILE_NAME = TABLE_NAME+ "."+ Columns.PROFILE_NAME;
    }

    public interface Names {
        String _ID = TABLE_NAME+ "_"+  Columns._ID;
        String TYPE = TABLE_NAME+ "_"+ Columns.TYPE;
        String VALUE= TABLE_NAME+ "_"+ Columns.VALUE;
        String CONTENT_ID = TABLE_NAME+ "_"+Columns.CONTENT_ID;
        String RESOURCE_ID = TABLE_NAME+ "_"+ Columns.RESOURCE_ID;
        String ACTION = TABLE_NAME+ "_"+ Columns.ACTION;
        String LOGO = TABLE_NAME+ "_"+Columns.LOGO;
        String DATE= TABLE_NAME+ "_"+Columns.DATE;
        String PROFILE_NAME= TABLE_NAME+ "_"+Columns.PROFILE_NAME;
    }

    /**
     * Fetch the sql string create for this content provider.
     */
    public static String getCreateSql () {
        // Returns three statements in one string, split by "//": drop the table and its rows,
        // create it with _id as an autoincrementing key, then the trigger SQL. VALUE, CONTENT_ID
        // and DATE are declared LONG, a type name that SQLite maps to NUMERIC affinity.
        return new StringBuilder().append("DROP TABLE IF EXISTS ").append(TABLE_NAME)
                .append("//")
                .append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(',').append(Columns.TYPE).append(" TEXT")
                .append(',').append(Columns.VALUE).append(" LONG")
                .append(',').append(Columns.CONTENT_ID).append(" LONG")
                .append(',').append(Columns.RESOURCE_ID).append(" TEXT")
                .append(',').append(Columns.ACTION).append(" TEXT")
                .append(',').append(Columns.LOGO).append(" TEXT")
                .append(',').append(Columns.DATE).append(" LONG")
                .append(',').append(Columns.PROFILE_NAME).append(" TEXT")
                .append(")")
                .append("//")
                .append(getCreateTriggerSql())
                .toString();
    }

    /**
     * Fetch the create trigger sql.
     */
    private static String getCreateTriggerSql() {
        // The returned text is appended after the final "//" of getCreateSql; the builder has
        // nothing appended.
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
        // Nothing is added, so the built Uri equals CONTENT_URI.
        return CONTENT_URI.buildUpon()
                .build();
    }

    /**
     * build limited Uri -> "limit" query parameter as "offset,limit"
     * @return Uri represent the parsed URI from the string
     */
    public static Uri buildLimitUri(int offset, int limit) {
        // Puts offset and limit into one "limit" parameter, e.g. offset 0 and limit 25 give
        // limit=0,25 once decoded. Neither value is checked.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit",
                String.valueOf(offset + "," + limit)).build();
    }

}
