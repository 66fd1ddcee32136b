/*
 * Holds the schema for the bookmark table, whose rows carry a type, a numeric value, a content id,
 * a uuid, a profile id, an update time and a text comment, along with the URIs, MIME types and
 * column-name forms used to query it. getCreateSql recreates the table as a "//"-separated script,
 * and buildUri and buildByUri derive their addresses from CONTENT_URI. The static block fills
 * PROJECTION_MAP from the Names aliases to the Qualified columns, so a query that requests
 * PROJECTION gets table-prefixed result names.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class BookmarkContract {
    public static final String TABLE_NAME = "bookmark";
    /**
     * Resolves to "bookmark.value  ASC", where the double space makes no difference to SQL; rows
     * with the smallest value come first.
     */
    public static final String SORT_ORDER = Qualified.VALUE + "  ASC";


    /**
     * Joins the DROP, CREATE and trigger text with "//"; the caller must split on it and execute
     * each piece separately. Dropping first means every call wipes the stored bookmarks. Since the
     * trigger text is empty, the final piece after splitting is empty too.
     */
    public static String getCreateSql() {
        // Statements are separated by "//"
        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sqlQuery.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        sqlQuery.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sqlQuery.append(Columns.TYPE).append(" TEXT,");
        sqlQuery.append(Columns.VALUE).append(" LONG,");
        // content_id, profile_id and update_time are declared LONG, which SQLite gives numeric
        // affinity, so integer values are stored as integers.
        sqlQuery.append(Columns.CONTENT_ID).append(" LONG,");
        sqlQuery.append(Columns.UUID).append(" TEXT,");
        sqlQuery.append(Columns.PROFILE_ID).append(" LONG,");
        sqlQuery.append(Columns.UPDATE_TIME).append(" LONG,");
        sqlQuery.append(Columns.COMMENT).append(" TEXT");
        sqlQuery.append(")");
        sqlQuery.append("//");
        sqlQuery.append(getCreateTriggerSql());
        return sqlQuery.toString();
    }


    /**
     * Nothing is appended to the builder, so this yields an empty string and adds no trigger to
     * the script.
     */
    private static String getCreateTriggerSql() {
        StringBuilder sqlQuery1 = new StringBuilder();

        return sqlQuery1.toString();
    }

    /**
     * The URI path which is used to identify this table in the content URI.
     * This is usually the table's name.
     */
    public static final String URI_PATH = TABLE_NAME;
    /**
     * The projection that contains all columns from the {@code bookmark} table.
     */
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names._ID,
            Names.TYPE,
            Names.VALUE,
            Names.CONTENT_ID,
            Names.UUID,
            Names.PROFILE_ID,
            Names.UPDATE_TIME,
            Names.COMMENT

    };
    /**
     * The projection map that is used to map column names for a SQLite
     * query.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    /**
     * Appends the id as a path segment, e.g. buildUri(12) gives CONTENT_URI with "/12" added.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /**
     * Rebuilds CONTENT_URI unchanged, so the returned Uri equals the table URI.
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

    /**
     * Used by both MIME type constants, which differ only in the dir or item base type before the
     * slash.
     */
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


    /**
     * Extending BaseColumns brings in _ID as "_id", which the create SQL uses as the autoincrement
     * primary key.
     */
    public interface Columns extends BaseColumns {
        String TYPE = "type";
        String VALUE = "value";


        String CONTENT_ID = "content_id";
        String UUID = "uuid";
        String PROFILE_ID = "profile_id";
        String UPDATE_TIME = "update_time";
        String COMMENT = "comment";
    }

    public interface Names {
        public static final String _ID = TABLE_NAME + "_" + BaseColumns._ID;
        public static final String TYPE = TABLE_NAME + "_type";
        public static final String VALUE = TABLE_NAME + "_value";
        public static final String CONTENT_ID = TABLE_NAME + "_content_id";
        public static final String UUID = TABLE_NAME + "_uuid";
        public static final String PROFILE_ID = TABLE_NAME + "_profile_id";
        public static final String UPDATE_TIME = TABLE_NAME + "_update_time";
        public static final String COMMENT = TABLE_NAME + "_comment";

    }

    public interface Qualified {
        public static final String _ID = TABLE_NAME + "." + BaseColumns._ID;
        public static final String TYPE = TABLE_NAME + "." + Columns.TYPE;
        public static final String VALUE = TABLE_NAME + "." + Columns.VALUE;
        public static final String CONTENT_ID = TABLE_NAME + "." + Columns.CONTENT_ID;
        public static final String UUID = TABLE_NAME + "." + Columns.UUID;
        public static final String PROFILE_ID = TABLE_NAME + "." + Columns.PROFILE_ID;
        public static final String UPDATE_TIME = TABLE_NAME + "." + Columns.UPDATE_TIME;
        public static final String COMMENT = TABLE_NAME + "." + Columns.COMMENT;

    }

    static {
        // Each alias maps to "bookmark.column AS alias", e.g. Names.PROFILE_ID maps to
        // "bookmark.profile_id AS bookmark_profile_id". The plain _id entry gets only the table
        // qualifier and no alias.
        PROJECTION_MAP.put(Columns._ID, TABLE_NAME + "." + Columns._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.TYPE, Qualified.TYPE + " AS " + Names.TYPE);
        PROJECTION_MAP.put(Names.VALUE, Qualified.VALUE + " AS " + Names.VALUE);
        PROJECTION_MAP.put(Names.CONTENT_ID, Qualified.CONTENT_ID + " AS " + Names.CONTENT_ID);
        PROJECTION_MAP.put(Names.UUID, Qualified.UUID + " AS " + Names.UUID);
        PROJECTION_MAP.put(Names.PROFILE_ID, Qualified.PROFILE_ID + " AS " + Names.PROFILE_ID);
        PROJECTION_MAP.put(Names.UPDATE_TIME, Qualified.UPDATE_TIME + " AS " + Names.UPDATE_TIME);
        PROJECTION_MAP.put(Names.COMMENT, Qualified.COMMENT + " AS " + Names.COMMENT);
    }

}
