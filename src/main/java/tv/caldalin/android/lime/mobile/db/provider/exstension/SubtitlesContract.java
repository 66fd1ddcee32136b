/*
 * Describes the subtitles table: column names with their qualified and prefixed alias forms, a
 * projection and the map from each alias to its SQL expression, the drop-and-create SQL, and Uris
 * for a row, the whole table or a page. Its columns match AudioTracksContract except that codec
 * and channel are absent. The same alias scheme gives subtitles_langCode where audio tracks have
 * audio_tracks_langCode.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class SubtitlesContract
        {

    public static final String TABLE_NAME = "subtitles";

    public static final String URI_PATH = TABLE_NAME;

    /**
     * "subtitles.update_time  ASC": the smallest update time comes first.
     */
    public static final String SORT_ORDER = Qualified.UPDATE_TIME + "  ASC";

    /**
     * Holds the bare _id and all ten Names aliases. Each one is a key in PROJECTION_MAP, and the
     * first two both read subtitles._id.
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
            Names.NAME ,
            Names.EXTRA,
            Names.UPDATE_TIME,
        };

    public static final Map<String, String> PROJECTION_MAP =
            new HashMap<String, String>();

    static {
        // The bare _id maps to the qualified column with no alias. Each alias key maps to
        // "subtitles.x AS subtitles_x", e.g. "subtitles.uuid AS subtitles_uuid".
        PROJECTION_MAP.put( Columns._ID, Qualified._ID );
        PROJECTION_MAP.put( Names._ID,            Qualified._ID + " AS "+ Names._ID);
        PROJECTION_MAP.put( Names.CONTENT_ID,     Qualified.CONTENT_ID +" AS "+ Names.CONTENT_ID);
        PROJECTION_MAP.put( Names.TYPE,           Qualified.TYPE + " AS " + Names.TYPE);
        PROJECTION_MAP.put( Names.SERVICE_ACCOUNT_ID,    Qualified.SERVICE_ACCOUNT_ID +" AS "+Names.SERVICE_ACCOUNT_ID);
        PROJECTION_MAP.put( Names.UUID,         Qualified.UUID + " AS "+ Names.UUID);
        PROJECTION_MAP.put( Names.PROFILE_ID,         Qualified.PROFILE_ID + " AS "+ Names.PROFILE_ID);
        PROJECTION_MAP.put( Names.LANG_CODE,     Qualified.LANG_CODE +" AS "+ Names.LANG_CODE);
        PROJECTION_MAP.put( Names.NAME,               Qualified.NAME + " AS " + Names.NAME);
        PROJECTION_MAP.put( Names.EXTRA,               Qualified.EXTRA + " AS " + Names.EXTRA);
        PROJECTION_MAP.put( Names.UPDATE_TIME,               Qualified.UPDATE_TIME + " AS " + Names.UPDATE_TIME);

    }

    // Destination address for the content provider.
    public static final Uri CONTENT_URI =
            Uri.parse( "content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH );
    


    /**
     * Stored column names, with _id coming from BaseColumns. serviceAccountId and langCode are
     * camel case and keep that case in every derived form.
     */
    public interface Columns extends BaseColumns {
        String CONTENT_ID = "content_id";
        String TYPE = "type";
        String SERVICE_ACCOUNT_ID = "serviceAccountId";
        String UUID = "uuid";
        String PROFILE_ID = "profile_id";
        String LANG_CODE = "langCode";
        String NAME = "name";
        String EXTRA = "extra";
        String UPDATE_TIME = "update_time";
    }

    public interface Qualified {
        String _ID = TABLE_NAME+ "."+  Columns._ID;
        String CONTENT_ID = TABLE_NAME+ "."+ Columns.CONTENT_ID;
        String TYPE = TABLE_NAME+ "."+ Columns.TYPE;
        String SERVICE_ACCOUNT_ID    = TABLE_NAME+ "."+ Columns.SERVICE_ACCOUNT_ID;
        String UUID = TABLE_NAME+ "."+ Columns.UUID;
        String PROFILE_ID= TABLE_NAME+ "."+ Columns.PROFILE_ID;
        String LANG_CODE= TABLE_NAME+ "."+ Columns.LANG_CODE;
        String NAME = TABLE_NAME+ "."+ Columns.NAME;
        String EXTRA = TABLE_NAME+ "."+ Columns.EXTRA;
        String UPDATE_TIME = TABLE_NAME+ "."+ Columns.UPDATE_TIME;

    }

    /**
     * Table-prefixed aliases. _ID becomes subtitles__id, with two underscores, because Columns._ID
     * already starts with one.
     */
    public interface Names {
        String _ID = TABLE_NAME+ "_"+  Columns._ID;
        String CONTENT_ID = TABLE_NAME+ "_"+Columns.CONTENT_ID;
        String TYPE = TABLE_NAME+ "_"+Columns.TYPE;
        String SERVICE_ACCOUNT_ID    = TABLE_NAME+ "_"+Columns.SERVICE_ACCOUNT_ID;
        String UUID = TABLE_NAME+ "_"+Columns.UUID;
        String PROFILE_ID= TABLE_NAME+ "_"+Columns.PROFILE_ID;
        String LANG_CODE= TABLE_NAME+ "_"+Columns.LANG_CODE;
        String NAME = TABLE_NAME+ "_"+Columns.NAME;
        String EXTRA = TABLE_NAME+ "_"+Columns.EXTRA;
        String UPDATE_TIME = TABLE_NAME+ "_"+Columns.UPDATE_TIME;
    }

    /**
     * Fetch the sql string create for this content provider.
     */
    public static String getCreateSql () {
        // Returns three statements in one string, split by "//": drop the table with its rows,
        // create it with _id as an autoincrementing key, then the trigger SQL. content_id,
        // serviceAccountId, profile_id and update_time are LONG, which SQLite treats with NUMERIC
        // affinity; the rest are TEXT.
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
        // Its result is appended after the last "//" in getCreateSql; nothing is appended to this
        // builder.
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
        // Offset 100 and limit 50 give one parameter, limit=100,50, once decoded. The values go in
        // unchecked.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit",
                String.valueOf(offset + "," + limit)).build();
    }

}
