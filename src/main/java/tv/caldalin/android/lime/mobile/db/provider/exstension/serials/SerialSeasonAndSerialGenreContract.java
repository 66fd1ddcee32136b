/*
 * Defines the link table that pairs season ids with genre ids for the content provider. It holds
 * the column names, qualified names, prefixed aliases, create SQL, and the URIs for a row, the
 * whole table, a page and a single season-genre pair. PROJECTION holds the column names a caller
 * may request, and PROJECTION_MAP resolves each one to the qualified expression that yields it.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.serials;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class SerialSeasonAndSerialGenreContract {
    public interface Columns extends BaseColumns {
        public static final String SEASON_ID = "season_id";
        public static final String GENRE_ID = "genre_id";
    }

    public interface Names {
        /**
         * Each alias is the table name, an underscore and the bare column, which keeps columns
         * distinct when cursors come from joins.
         */
        public static final String _ID = "content_bundle_genre_and_content_bundle_package_ref__id";
        public static final String SEASON_ID = "content_bundle_genre_and_content_bundle_package_ref_season_id";
        public static final String GENRE_ID = "content_bundle_genre_and_content_bundle_package_ref_genre_id";
    }

    public interface Qualified {
        public static final String _ID = TABLE_NAME + "." + Columns._ID;
        public static final String SEASON_ID = TABLE_NAME + "." + Columns.SEASON_ID;
        public static final String GENRE_ID = TABLE_NAME + "." + Columns.GENRE_ID;
    }

    public static final String TABLE_NAME = "content_bundle_genre_and_content_bundle_package_ref";
    public static final String URI_PATH = TABLE_NAME;

    /**
     * Each entry is a key in PROJECTION_MAP, so requesting exactly this array maps every column.
     */
    public static final String[] PROJECTION = new String[]{
            BaseColumns._ID,
            Names.SEASON_ID,
            Names.GENRE_ID
    };

    public static final Map<String, String> PROJECTION_MAP;

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    static {
        PROJECTION_MAP = new HashMap<String, String>();

        // Bare _id resolves to the qualified id without an alias, so a join cannot make it
        // ambiguous.
        PROJECTION_MAP.put(BaseColumns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names.SEASON_ID, Qualified.SEASON_ID + " AS " + Names.SEASON_ID);
        PROJECTION_MAP.put(Names.GENRE_ID, Qualified.GENRE_ID + " AS " + Names.GENRE_ID);
    }

    private SerialSeasonAndSerialGenreContract() {
        // empty
    }

    /**
     * Create table for this.
     *
     * @return SQL
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();

        // Drops any old table first, losing stored links; "//" marks where the drop statement ends
        // and the create begins.
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // ON CONFLICT IGNORE leaves a stored row untouched when an insert repeats its _id.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        // Neither id is unique, so one season can link to many genres and the same pair can repeat
        // under different ids.
        sb.append(Columns.SEASON_ID).append(" LONG,");
        sb.append(Columns.GENRE_ID).append(" LONG");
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
        // E.g. offset 10 and limit 5 add ?limit=10,5 to CONTENT_URI.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", builder.toString()).build();
    }

    public static Uri buildByUri(final long seasonId, final long genreId) {
        // Season 2 and genre 14 give .../season_id/2/genre_id/14 after the table path; appendPath
        // encodes each segment, and digits and a minus sign pass through unchanged.
        return CONTENT_URI.buildUpon()
                .appendPath(Columns.SEASON_ID)
                .appendPath(String.valueOf(seasonId))
                .appendPath(Columns.GENRE_ID)
                .appendPath(String.valueOf(genreId))
                .build();
    }
}
