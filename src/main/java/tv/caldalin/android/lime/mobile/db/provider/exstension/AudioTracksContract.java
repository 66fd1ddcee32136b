/*
 * Describes the audio_tracks table of the app's content provider through string constants and SQL
 * that are built from one another: raw column names, table-qualified forms and table-prefixed
 * aliases. PROJECTION lists what callers select, and PROJECTION_MAP turns each entry into its
 * "qualified AS alias" expression. getCreateSql emits the matching drop-and-create script, and the
 * Uri builders address rows under CONTENT_URI by id, by page, or by content id and type.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class AudioTracksContract
        {

    /**
     * Also used as the URI path and as the prefix of every Qualified and Names string, so renaming
     * it renames them all.
     */
    public static final String TABLE_NAME = "audio_tracks";

    public static final String URI_PATH = TABLE_NAME;

    /**
     * Sorts by the qualified column "audio_tracks.update_time", smallest value first.
     */
    public static final String SORT_ORDER = Qualified.UPDATE_TIME + "  ASC";

    /**
     * The bare _id comes first, then each Names alias. The first two entries both read the same
     * _id column, and every entry is a key of PROJECTION_MAP.
     */
    public static final String[] PROJECTION = new String[] {
            Columns._ID,
            Names._ID ,
            Names.CONTENT_ID ,
            Names.TYPE ,
            Names.SERVICE_ACCOUNT_ID ,
            Names.UUID,
            Names.PROFILE_ID ,
            Names.LANG_CODE ,
            Names.CODEC,
            Names.CHANNEL,
            Names.NAME ,
            Names.EXTRA,
            Names.UPDATE_TIME,
        };

    public static final Map<String, String> PROJECTION_MAP =
            new HashMap<String, String>();

    static {
        PROJECTION_MAP.put( Columns._ID, Qualified._ID );
        // Each alias key maps to "Qualified.X AS Names.X", e.g. "audio_tracks.codec AS
        // audio_tracks_codec". The bare _id key above maps to the qualified column with no alias.
        PROJECTION_MAP.put( Names._ID,            Qualified._ID + " AS "+ Names._ID);
        PROJECTION_MAP.put( Names.CONTENT_ID,     Qualified.CONTENT_ID +" AS "+ Names.CONTENT_ID);
        PROJECTION_MAP.put( Names.TYPE,           Qualified.TYPE + " AS " + Names.TYPE);
        PROJECTION_MAP.put( Names.SERVICE_ACCOUNT_ID,    Qualified.SERVICE_ACCOUNT_ID +" AS "+Names.SERVICE_ACCOUNT_ID);
        PROJECTION_MAP.put( Names.UUID,         Qualified.UUID + " AS "+ Names.UUID);
        PROJECTION_MAP.put( Names.PROFILE_ID,         Qualified.PROFILE_ID + " AS "+ Names.PROFILE_ID);
        PROJECTION_MAP.put( Names.LANG_CODE,     Qualified.LANG_CODE +" AS "+ Names.LANG_CODE);
        PROJECTION_MAP.put( Names.CODEC,     Qualified.CODEC +" AS "+ Names.CODEC);
        PROJECTION_MAP.put( Names.CHANNEL,     Qualified.CHANNEL +" AS "+ Names.CHANNEL);
        PROJECTION_MAP.put( Names.NAME,               Qualified.NAME + " AS " + Names.NAME);
        PROJECTION_MAP.put( Names.EXTRA,               Qualified.EXTRA + " AS " + Names.EXTRA);
        PROJECTION_MAP.put( Names.UPDATE_TIME,               Qualified.UPDATE_TIME + " AS " + Names.UPDATE_TIME);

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

    /**
     * _ID comes from BaseColumns as "_id". serviceAccountId and langCode keep their camel case in
     * every derived form, e.g. audio_tracks_langCode.
     */
    public interface Columns extends BaseColumns {
        String CONTENT_ID = "content_id";
        String TYPE = "type";
        String SERVICE_ACCOUNT_ID = "serviceAccountId";
        String UUID = "uuid";
        String PROFILE_ID = "profile_id";
        String LANG_CODE = "langCode";
        String CODEC = "codec";
        String CHANNEL= "channel";
        String NAME = "name";
        String EXTRA = "extra";
        String UPDATE_TIME = "update_time";
    }

    /**
     * Table-dot-column forms such as audio_tracks.content_id, used by SORT_ORDER and as the values
     * in PROJECTION_MAP.
     */
    public interface Qualified {
        String _ID = TABLE_NAME+ "."+  Columns._ID;
        String CONTENT_ID = TABLE_NAME+ "."+ Columns.CONTENT_ID;
        String TYPE = TABLE_NAME+ "."+ Columns.TYPE;
        String SERVICE_ACCOUNT_ID    = TABLE_NAME+ "."+ Columns.SERVICE_ACCOUNT_ID;
        String UUID = TABLE_NAME+ "."+ Columns.UUID;
        String PROFILE_ID= TABLE_NAME+ "."+ Columns.PROFILE_ID;
        String LANG_CODE= TABLE_NAME+ "."+ Columns.LANG_CODE;
        String CODEC= TABLE_NAME+ "."+ Columns.CODEC;
        String CHANNEL = TABLE_NAME+ "."+ Columns.CHANNEL;
        String NAME = TABLE_NAME+ "."+ Columns.NAME;
        String EXTRA = TABLE_NAME+ "."+ Columns.EXTRA;
        String UPDATE_TIME = TABLE_NAME+ "."+ Columns.UPDATE_TIME;

    }

    public interface Names {
        /**
         * Because Columns._ID already starts with an underscore, this works out to
         * audio_tracks__id, with two underscores.
         */
        String _ID = TABLE_NAME+ "_"+  Columns._ID;
        String CONTENT_ID = TABLE_NAME+ "_"+Columns.CONTENT_ID;
        String TYPE = TABLE_NAME+ "_"+Columns.TYPE;
        String SERVICE_ACCOUNT_ID    = TABLE_NAME+ "_"+Columns.SERVICE_ACCOUNT_ID;
        String UUID = TABLE_NAME+ "_"+Columns.UUID;
        String PROFILE_ID= TABLE_NAME+ "_"+Columns.PROFILE_ID;
        String LANG_CODE= TABLE_NAME+ "_"+Columns.LANG_CODE;
        String CODEC= TABLE_NAME+ "_"+Columns.CODEC;
        String CHANNEL = TABLE_NAME+ "_"+Columns.CHANNEL;
        String NAME = TABLE_NAME+ "_"+Columns.NAME;
        String EXTRA = TABLE_NAME+ "_"+Columns.EXTRA;
        String UPDATE_TIME = TABLE_NAME+ "_"+Columns.UPDATE_TIME;
    }

    /**
     * Fetch the sql string create for this content provider.
     */
    public static String getCreateSql () {
        // Joins three statements into one string, separated by "//": drop the table along with its
        // rows, create it with _id as an autoincrementing key, then the trigger SQL. Columns typed
        // LONG get SQLite's NUMERIC affinity, since that type name matches none of the INTEGER,
        // TEXT, BLOB or REAL rules.
        return new StringBuilder().append("DROP TABLE IF EXISTS ").append(TABLE_NAME)
                .append("//")
                .append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(',').append(Columns.CONTENT_ID).append(" LONG")
                .append(',').append(Columns.TYPE).append(" TEXT")
                .append(',').append(Columns.SERVICE_ACCOUNT_ID).append(" LONG")
                .append(',').append(Columns.UUID).append(" TEXT")
                .append(',').append(Columns.PROFILE_ID).append(" LONG")
                .append(',').append(Columns.LANG_CODE).append(" TEXT")
                .append(',').append(Columns.CODEC).append(" TEXT")
                .append(',').append(Columns.CHANNEL).append(" TEXT")
                .append(',').append(Columns.NAME).append(" TEXT")
                .append(',').append(Columns.EXTRA).append(" TEXT")
                .append(',').append(Columns.UPDATE_TIME).append(" LONG")
                .append(")")
                .append("//")
                .append(getCreateTriggerSql())
                .toString();
    }

    /**
     * Fetch the create trigger sql.
     */
    private static String getCreateTriggerSql() {
        // Its result is appended after the last "//" in getCreateSql; this builder has nothing
        // appended.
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
        // Nothing is added, so the result equals CONTENT_URI.
        return CONTENT_URI.buildUpon()
                .build();
    }

    /**
     * build limited Uri -> "limit" query parameter as "offset,limit"
     * @return Uri represent the parsed URI from the string
     */
    public static Uri buildLimitUri(int offset, int limit) {
        // Puts both numbers into one "limit" parameter, e.g. offset 40 and limit 20 give
        // limit=40,20 once decoded. The values are not checked.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit",
                String.valueOf(offset + "," + limit)).build();
    }

    public static Uri buildUri(long content_id, String type) {
        // Content id 42 and type "main" give .../audio_tracks/content_id/42/type/main. appendPath
        // encodes type as a single segment, so a slash in it adds no path level.
        return CONTENT_URI.buildUpon()
                .appendPath("content_id")
                .appendPath(String.valueOf(content_id))
                .appendPath("type")
                .appendPath(type)
                .build();
    }

}
