package tv.caldalin.android.lime.mobile.db.provider.exstension;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

/**
 * Contract for the content_rental_period table, which holds a start and end value per content_id.
 */
public class ContentRentalPeriodContract
        {
    public static final String TABLE_NAME = "content_rental_period";

    public static final String URI_PATH = TABLE_NAME;

    /**
     * Sorts by the qualified content_id so the clause stays unambiguous in joins.
     */
    public static final String SORT_NAME = Qualified.CONTENT_ID + "  ASC";

    /**
     * Every entry must be a key in PROJECTION_MAP. Columns._ID keeps the plain "_id" name in the
     * cursor.
     */
    public static final String[] PROJECTION = new String[] {
            Columns._ID,
            Names._ID,
            Names.CONTENT_ID ,
            Names.DATE_START,
            Names.DATE_END,
    };

    /**
     * Maps caller-facing names to "table.column AS table_column". For example,
     * "content_rental_period_date_end" maps to "content_rental_period.date_end AS
     * content_rental_period_date_end".
     */
    public static final Map<String, String> PROJECTION_MAP =
            new HashMap<String, String>();

    static {
        // "_id" is mapped without an alias so it keeps the BaseColumns name.
        PROJECTION_MAP.put( Columns._ID, Qualified._ID );
        PROJECTION_MAP.put( Names._ID,           Qualified._ID + " AS "+ Names._ID);
        PROJECTION_MAP.put( Names.CONTENT_ID,    Qualified.CONTENT_ID +" AS "+ Names.CONTENT_ID);
        PROJECTION_MAP.put( Names.DATE_START,           Qualified.DATE_START + " AS " + Names.DATE_START);
        PROJECTION_MAP.put( Names.DATE_END,           Qualified.DATE_END + " AS " + Names.DATE_END);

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
        String CONTENT_ID = "content_id";
        String DATE_START = "date_start";
        String DATE_END = "date_end";
    }

    public interface Qualified {
        String _ID = TABLE_NAME+ "."+  Columns._ID;
        String CONTENT_ID = TABLE_NAME+ "."+Columns.CONTENT_ID;
        String DATE_START = TABLE_NAME+ "."+Columns.DATE_START;
        String DATE_END = TABLE_NAME+ "."+Columns.DATE_END;
    }

    public interface Names {
        String _ID = TABLE_NAME+ "_"+  Columns._ID;
        String CONTENT_ID = TABLE_NAME+ "_"+Columns.CONTENT_ID;
        String DATE_START = TABLE_NAME+ "_"+Columns.DATE_START;
        String DATE_END = TABLE_NAME+ "_"+ Columns.DATE_END;
    }

    /**
     * Fetch the sql string create for this content provider.
     */
    public static String getCreateSql () {
        // Statements are separated by "//", not ";", and the executor must split on it. The DROP
        // comes first, so recreating the table discards all rental periods.
        return new StringBuilder().append("DROP TABLE IF EXISTS ").append(TABLE_NAME)
                .append("//")
                .append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(',').append(Columns.CONTENT_ID).append(" INTEGER")
                .append(',').append(Columns.DATE_START).append(" LONG")
                .append(", ").append(Columns.DATE_END).append(" LONG")
                .append(")")
                .append("//")
                .append(getCreateTriggerSql())
                .toString();
    }

    /**
     * Fetch the create trigger sql.
     */
    private static String getCreateTriggerSql() {
        // Returns an empty string, so nothing follows the last "//".
        return new StringBuilder().toString();
    }

    /**
     * build Uri -> appendId(id)
     * @param id
     * @return Uri represent the parsed URI from the string
     */
    public static Uri buildUri(long id) {
        // Gives CONTENT_URI + "/" + id, for example ".../content_rental_period/7".
        return  ContentUris.withAppendedId(CONTENT_URI, id);
    }


    /**
     * A URI that references the whole table.
     * @return Uri represent the parsed URI from the string
     */
    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon()
                .build();
    }

    /**
     * A URI with a "limit" query parameter as "offset,limit".
     * @return Uri represent the parsed URI from the string
     */
    public static Uri buildLimitUri(int offset, int limit) {
        // Sends "offset,limit" in SQLite order. For example, (0, 50) gives "?limit=0,50".
        return CONTENT_URI.buildUpon().appendQueryParameter("limit",
                String.valueOf(offset + "," + limit)).build();
    }

}
