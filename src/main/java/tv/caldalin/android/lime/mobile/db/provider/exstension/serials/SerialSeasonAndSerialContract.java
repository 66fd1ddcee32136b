/*
 * Defines the link table that pairs season ids with serial ids for the content provider. It holds
 * the column names, qualified names, prefixed aliases, create SQL, and the URIs for one row, all
 * rows, a paged range and one season-serial pair. PROJECTION lists the aliases, and PROJECTION_MAP
 * maps each one to the qualified expression that yields it.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.serials;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class SerialSeasonAndSerialContract {
    public interface Columns extends BaseColumns {
        public static final String SEASON_ID = "season_id";
        public static final String SERIAL_ID = "serial_id";
    }

    public interface Names {
        /**
         * Aliases prefix each bare column with the table name and an underscore, so joined cursors
         * can tell this table's columns apart.
         */
        public static final String _ID = "content_bundle_package_and_serie_ref__id";
        public static final String SEASON_ID = "content_bundle_package_and_serie_ref_season_id";
        public static final String SERIAL_ID = "content_bundle_package_and_serie_ref_serial_id";
    }

    public interface Qualified {
        public static final String _ID = TABLE_NAME + "." + Columns._ID;
        public static final String SEASON_ID = TABLE_NAME + "." + Columns.SEASON_ID;
        public static final String SERIAL_ID = TABLE_NAME + "." + Columns.SERIAL_ID;
    }

    public static final String TABLE_NAME = "content_bundle_package_and_serie_ref";
    public static final String URI_PATH = TABLE_NAME;

    /**
     * Every entry here is a key in PROJECTION_MAP.
     */
    public static final String[] PROJECTION = new String[]{
            BaseColumns._ID,
            Names.SEASON_ID,
            Names.SERIAL_ID
    };

    public static final Map<String, String> PROJECTION_MAP;

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    static {
        PROJECTION_MAP = new HashMap<String, String>();

        // Bare _id maps to the qualified id with no AS clause, so it stays unambiguous when this
        // table is joined.
        PROJECTION_MAP.put(BaseColumns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names.SEASON_ID, Qualified.SEASON_ID + " AS " + Names.SEASON_ID);
        PROJECTION_MAP.put(Names.SERIAL_ID, Qualified.SERIAL_ID + " AS " + Names.SERIAL_ID);
    }

    private SerialSeasonAndSerialContract() {
        // empty
    }

    /**
     * Create table for this.
     *
     * @return SQL
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();

        // Drops any old table first, losing stored pairs; "//" separates the statements within the
        // one string.
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // ON CONFLICT IGNORE skips an insert whose _id is already stored, keeping the first row.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        // No constraint ties a pair together, so the same season and serial can be stored under
        // several ids.
        sb.append(Columns.SEASON_ID).append(" LONG,");
        sb.append(Columns.SERIAL_ID).append(" LONG");
        sb.append(")");

        return sb.toString();
    }

    /**
     * Build an URI for the row with the given id.
     *
     * @param id of the row
     * @return Uri
     */
    public static Uri buildUri(final long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    public static Uri buildLimitUri(final int offset, final int limit) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(offset));
        builder.append(",");
        builder.append(String.valueOf(limit));
        // E.g. offset 0 and limit 25 add ?limit=0,25 to CONTENT_URI.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", builder.toString()).build();
    }

    public static Uri buildByUri(final long seasonId, final long serialId) {
        // Encodes the pair as path segments: season 5 and serial 9 give
        // .../content_bundle_package_and_serie_ref/season_id/5/serial_id/9.
        return CONTENT_URI.buildUpon()
                .appendPath(Columns.SEASON_ID)
                .appendPath(String.valueOf(seasonId))
                .appendPath(Columns.SERIAL_ID)
                .appendPath(String.valueOf(serialId))
                .build();
    }
}
