/*
 * Defines the genre table for the content provider: its bare column names, table-qualified names,
 * prefixed cursor aliases, create SQL, and the URIs and MIME types used for it. PROJECTION_MAP
 * turns each alias a caller asks for into the qualified expression behind it, so these columns can
 * sit beside other tables' columns in a join. The join contract below copies both PROJECTION and
 * PROJECTION_MAP.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.serials;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class SerialGenreContract {
    public interface Columns extends BaseColumns {
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String SORT_ORDER = "sort_order";
    }

    public interface Names {
        /**
         * Aliases prefix the bare column with the table name and an underscore, so this _id can
         * share a joined cursor with other tables' _id.
         */
        public static final String _ID = "content_bundle_genre__id";
        public static final String NAME = "content_bundle_genre_name";
        public static final String DESCRIPTION = "content_bundle_genre_description";
        /**
         * This alias keeps the dot of the qualified name instead of an underscore.
         */
        public static final String SORT_ORDER = "content_bundle_genre.sort_order";
    }

    public interface Qualified {
        public static final String _ID = TABLE_NAME + "." + Columns._ID;
        public static final String NAME = TABLE_NAME + "." + Columns.NAME;
        public static final String DESCRIPTION = TABLE_NAME + "." + Columns.DESCRIPTION;
        public static final String SORT_ORDER = TABLE_NAME + "." + Columns.SORT_ORDER;
    }

    public static final String TABLE_NAME = "content_bundle_genre";
    public static final String URI_PATH = TABLE_NAME;

    public static final String[] PROJECTION = new String[]{
            BaseColumns._ID,
            Names._ID,
            Names.SORT_ORDER,
            Names.NAME,
            Names.DESCRIPTION
    };

    public static final Map<String, String> PROJECTION_MAP;

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    public static final String SORT_NAME_ASK = Qualified.NAME + " ASC";

    static {
        PROJECTION_MAP = new HashMap<String, String>();

        // Bare _id maps to the qualified id with no AS clause, so in a join it names this table's
        // id and is not ambiguous.
        PROJECTION_MAP.put(BaseColumns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        // The dotted alias is wrapped in double quotes so SQL reads it as one identifier:
        // content_bundle_genre.sort_order AS "content_bundle_genre.sort_order".
        PROJECTION_MAP.put(Names.SORT_ORDER, Qualified.SORT_ORDER + " AS \"" + Qualified.SORT_ORDER + "\"");
        PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);
        PROJECTION_MAP.put(Names.DESCRIPTION, Qualified.DESCRIPTION + " AS " + Names.DESCRIPTION);
    }

    private SerialGenreContract() {
        // empty
    }

    /**
     * Create table for this.
     *
     * @return SQL
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();

        // Drops the old table first, so running this discards stored genres; "//" separates the
        // two statements within the one string.
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // With ON CONFLICT IGNORE, an insert that reuses an existing _id is skipped and the stored
        // row is kept.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        sb.append(Columns.SORT_ORDER).append(" INTEGER,");
        sb.append(Columns.NAME).append(" TEXT,");
        sb.append(Columns.DESCRIPTION).append(" TEXT");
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
    
}
