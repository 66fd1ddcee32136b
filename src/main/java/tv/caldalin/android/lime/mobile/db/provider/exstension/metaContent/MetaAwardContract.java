/*
 * Defines the award-link table as constants and static helpers: its name, columns, URIs, MIME
 * types and creation SQL, with no state of its own. Each column has three spellings: the bare name
 * used in the DDL, an underscore alias that a cursor exposes, and a table-dotted name that keeps
 * joins unambiguous. PROJECTION lists the aliases to request, and PROJECTION_MAP turns each one
 * into the SQL that produces it. The build methods make URIs whose paths fit the three pattern
 * strings.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaAwardContract {
    public static final String      TABLE_NAME      = "metaAward";
    public static final String      URI_PATH        = TABLE_NAME;
    /**
     * Pattern suffixes in UriMatcher syntax, where # matches one numeric segment. Each fits the
     * path that the matching build method appends after URI_PATH.
     */
    public static final String		META_URI_STRING = "/"+Columns.PARENT_ID+"/#";
    public static final String		AWARD_URI_STRING = "/"+Columns.AWARD_ID+"/#";
    public static final String		AWARD_META_URI_STRING = "/"+Columns.AWARD_ID+"/#/"+Columns.PARENT_ID+"/#";
    private static final String    SLASH           = "/";
    private static final String HASH = "#";
    private static final String DOT = "*";
    public interface Columns extends BaseColumns {
        String  PARENT_ID           = "parent_id";
        String  AWARD_ID           = "award_id";
        String  NOMINATION_TYPE           = "nomination";
        String  YEAR           = "year";
        String  PERSON_ID           = "person_id";
    }

    public interface Names {
        /**
         * _ID from BaseColumns is "_id", so this alias comes out as "metaAward__id", with a double
         * underscore.
         */
        String  _ID           = TABLE_NAME +"_"+Columns._ID;
        String  PARENT_ID           = TABLE_NAME +"_"+Columns.PARENT_ID;
        String  AWARD_ID           = TABLE_NAME +"_"+Columns.AWARD_ID;
        String  NOMINATION_TYPE           = TABLE_NAME +"_"+Columns.NOMINATION_TYPE;
        String  YEAR           = TABLE_NAME +"_"+Columns.YEAR;
        String  PERSON_ID           = TABLE_NAME +"_"+Columns.PERSON_ID;
    }

    public interface Qualified {
        String  _ID           = TABLE_NAME +"."+Columns._ID;
        String  PARENT_ID           = TABLE_NAME +"."+Columns.PARENT_ID;
        String  AWARD_ID           = TABLE_NAME +"."+Columns.AWARD_ID;
        String  NOMINATION_TYPE           = TABLE_NAME +"."+Columns.NOMINATION_TYPE;
        String  YEAR           = TABLE_NAME +"."+Columns.YEAR;
        String  PERSON_ID           = TABLE_NAME +"."+Columns.PERSON_ID;
    }
    public static final String      SORT_NAME       = Columns.PARENT_ID + " ASC";

    public static final String[] PROJECTION = {
            Columns._ID
            , Names._ID
            , Names.PARENT_ID
            , Names.AWARD_ID
            , Names.NOMINATION_TYPE
            , Names.YEAR
            , Names.PERSON_ID
    };
    /**
     * Keys are the entries of PROJECTION, and each value selects the qualified column under its
     * alias. For example, Names.YEAR "metaAward_year" maps to "metaAward.year AS metaAward_year".
     * The bare _id maps to the qualified column with no alias, so the result column keeps the name
     * "_id".
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.AWARD_ID, Qualified.AWARD_ID + " AS " + Names.AWARD_ID);
        PROJECTION_MAP.put(Names.PARENT_ID, Qualified.PARENT_ID + " AS " + Names.PARENT_ID);
        PROJECTION_MAP.put(Names.NOMINATION_TYPE, Qualified.NOMINATION_TYPE + " AS " + Names.NOMINATION_TYPE);
        PROJECTION_MAP.put(Names.YEAR, Qualified.YEAR + " AS " + Names.YEAR);
        PROJECTION_MAP.put(Names.PERSON_ID, Qualified.PERSON_ID + " AS " + Names.PERSON_ID);
    }


    public static final Uri    CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Vendor subtype shared by both types. The list type comes out as
     * "vnd.android.cursor.dir/vnd." + authority + ".metaAward".
     */
    private static final String MIME_TYPE       = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public  static final String CONTENT_TYPE_LIST      = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public  static final String CONTENT_TYPE_ITEM      = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;


    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildUriByMeta(long metaId) {
        return CONTENT_URI.buildUpon()
                .appendPath(Columns.PARENT_ID)
                .appendPath(String.valueOf(metaId)).build();
    }


    public static Uri buildUriByAward(long AwardId) {
        return CONTENT_URI.buildUpon()
                .appendPath(Columns.AWARD_ID)
                .appendPath(String.valueOf(AwardId)).build();
    }

    /**
     * The award segment comes before the parent segment, matching AWARD_META_URI_STRING. For
     * example, (7, 42) gives .../metaAward/award_id/7/parent_id/42.
     */
    public static Uri buildUriByAwardAndMeta(long awardId, long metaId) {
        return CONTENT_URI.buildUpon()
                .appendPath(Columns.AWARD_ID)
                .appendPath(String.valueOf(awardId))
                .appendPath(Columns.PARENT_ID)
                .appendPath(String.valueOf(metaId)).build();
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Returns a DROP and a CREATE joined by "//" rather than ';', so the text has to be split on
     * that marker before each statement runs. Running it discards the table's rows. ON CONFLICT
     * IGNORE skips, without error, any insert whose _id already exists.
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME
                + "//"
                + "CREATE TABLE " + TABLE_NAME + " ("
                + Columns._ID + " LONG PRIMARY KEY ON CONFLICT IGNORE,"
                + Columns.PARENT_ID + " LONG,"
                + Columns.AWARD_ID + " LONG,"
                + Columns.NOMINATION_TYPE + " LONG,"
                + Columns.YEAR + " TEXT,"
                + Columns.PERSON_ID + " LONG"
                + ")";
    }

}
