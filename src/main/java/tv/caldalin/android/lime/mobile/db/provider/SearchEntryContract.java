/*
 * Defines an fts3 full-text table in which each row holds searchable body text, a type code and an
 * id pointing at an EPG entry, movie or channel. Every column has three spellings: the bare name
 * (Columns), a "search_" alias (Names) and a "search." qualified form (Qualified). PROJECTION_MAP
 * joins them as "qualified AS alias", so a query over a join returns column names that don't
 * collide; SearchEntryJoinContract merges this map with those of other tables.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class SearchEntryContract {

    public static final String TABLE_NAME = "search";
    public static final String URI_PATH = TABLE_NAME;

    /**
     * Codes stored in the type column; SearchEntryJoinContract puts TYPE_MOVIE into its search
     * URI.
     */
    public static final int TYPE_MOVIE = 1;
    public static final int TYPE_SERIAL = 2;
    public static final int TYPE_CHANNEL = 3;
    public static final int TYPE_EPG = 4;

    /**
     * Lists both the bare _id and its search__id alias, so the same value appears under two cursor
     * column names.
     */
    public static final String[] PROJECTION = new String[] {
            Columns._ID,
            Names._ID,
            Names.EPG_ID,
            Names.MOVIE_ID,
            Names.CHANNEL_ID,
            Names.BODY,
            Names.TYPE
    };

    /**
     * Keys are the column names a caller asks for, and values are the SQL expressions selected for
     * them.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        // Unlike every other entry, _id maps to search._id with no AS clause.
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        // For example, search_epg_id maps to "search.epg_id AS search_epg_id".
        PROJECTION_MAP.put(Names.EPG_ID, Qualified.EPG_ID + " AS " + Names.EPG_ID);
        PROJECTION_MAP.put(Names.MOVIE_ID, Qualified.MOVIE_ID + " AS " + Names.MOVIE_ID);
        PROJECTION_MAP.put(Names.CHANNEL_ID, Qualified.CHANNEL_ID + " AS " + Names.CHANNEL_ID);
        PROJECTION_MAP.put(Names.BODY, Qualified.BODY + " AS " + Names.BODY);
        PROJECTION_MAP.put(Names.TYPE, Qualified.TYPE + " AS " + Names.TYPE);
    }

    /**
     * LOCALIZED is the collation Android registers for locale-aware text ordering, so matches sort
     * alphabetically by body for the device locale.
     */
    public static final String SORT_ORDER = "search.body COLLATE LOCALIZED ASC";

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + TABLE_NAME);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;

    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    public interface Columns extends BaseColumns {
        String EPG_ID = "epg_id";
        String MOVIE_ID = "movie_id";
        String CHANNEL_ID = "channel_id";
        String BODY = "body";
        String TYPE = "type";
    }

    public interface Names {
        /**
         * The literal "__id" gives "search__id", because the bare _id name already starts with an
         * underscore; the other names come out as, for example, "search_body".
         */
        String _ID = TABLE_NAME + "__id";
        String EPG_ID = TABLE_NAME + "_" + Columns.EPG_ID;
        String MOVIE_ID = TABLE_NAME + "_" + Columns.MOVIE_ID;
        String CHANNEL_ID = TABLE_NAME + "_" + Columns.CHANNEL_ID;
        String BODY = TABLE_NAME + "_" + Columns.BODY;
        String TYPE = TABLE_NAME + "_" + Columns.TYPE;
    }

    public interface Qualified {
        /**
         * Yields dotted references such as "search.type", which stay unambiguous once search is
         * joined to other tables.
         */
        String _ID = TABLE_NAME + "." + Columns._ID;
        String EPG_ID = TABLE_NAME + "." + Columns.EPG_ID;
        String MOVIE_ID = TABLE_NAME + "." + Columns.MOVIE_ID;
        String CHANNEL_ID = TABLE_NAME + "." + Columns.CHANNEL_ID;
        String BODY = TABLE_NAME + "." + Columns.BODY;
        String TYPE = TABLE_NAME + "." + Columns.TYPE;
    }

    private SearchEntryContract() {
    }

    /**
     * fts3 virtual table. With no comma before it, "tokenize=porter" is read as part of the type
     * column's declaration, so the table keeps the simple tokenizer and searches match word
     * prefixes, not stems. fts3 ignores the constraints on _id; SearchEntryDomain also writes the
     * id as the docid, so a row whose id already exists is skipped. Recreating the table drops
     * the whole index.
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//" +
                "CREATE VIRTUAL TABLE " + TABLE_NAME + " USING fts3("
                + Columns._ID + " INTEGER PRIMARY KEY ON CONFLICT IGNORE,"
                + Columns.EPG_ID + " INTEGER,"
                + Columns.MOVIE_ID + " INTEGER,"
                + Columns.CHANNEL_ID + " INTEGER,"
                + Columns.BODY + " TEXT COLLATE LOCALIZED,"
                + Columns.TYPE +" INTEGER"
                + "tokenize=porter)";
    }
}
