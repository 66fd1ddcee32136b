/*
 * Defines the purchased table of payload, user and time rows. It provides raw column names,
 * "purchased_"-prefixed aliases, table-qualified references, a projection with its alias map, a
 * sort by user, the content URI and MIME types, and the rebuild SQL. PROJECTION entries and
 * PROJECTION_MAP keys match one to one, and the map turns each entry into a qualified select
 * expression.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class PurchaseContract {
    private PurchaseContract() {
    }

    public interface Columns extends BaseColumns {
        String PAYLOAD = "payload";
        String USER = "user";
        String TIME = "time";
    }

    /**
     * Each alias is "purchased_" plus the raw name, so _ID becomes "purchased__id" and TIME
     * becomes "purchased_time".
     */
    public interface Names {
        String _ID = "purchased__id";
        String PAYLOAD = "purchased_payload";
        String USER = "purchased_user";
        String TIME = "purchased_time";
    }

    public interface Qualified {
        String _ID = PurchaseContract.TABLE_NAME + "." +  Columns._ID;
        String PAYLOAD = PurchaseContract.TABLE_NAME + "." +  Columns.PAYLOAD;
        String USER = PurchaseContract.TABLE_NAME + "." +  Columns.USER;
        String TIME = PurchaseContract.TABLE_NAME + "." +  Columns.TIME;
    }

    public static final String[] PROJECTION = {
            PurchaseContract.Columns._ID,
            PurchaseContract.Names._ID,
            PurchaseContract.Names.PAYLOAD,
            PurchaseContract.Names.USER,
            PurchaseContract.Names.TIME
    };
    public static final Map<String,String> PROJECTION_MAP = new HashMap<String,String>();

    static {
        // Only the bare "_id" maps without an alias, to "purchased._id". The others read like
        // "purchased.payload AS purchased_payload".
        PROJECTION_MAP.put(PurchaseContract.Columns._ID, PurchaseContract.Qualified._ID);
        PROJECTION_MAP.put(PurchaseContract.Names._ID, PurchaseContract.Qualified._ID + " AS " + PurchaseContract.Names._ID);
        PROJECTION_MAP.put(PurchaseContract.Names.PAYLOAD, PurchaseContract.Qualified.PAYLOAD + " AS " + PurchaseContract.Names.PAYLOAD);
        PROJECTION_MAP.put(PurchaseContract.Names.USER, PurchaseContract.Qualified.USER + " AS " + PurchaseContract.Names.USER);
        PROJECTION_MAP.put(PurchaseContract.Names.TIME, PurchaseContract.Qualified.TIME + " AS " + PurchaseContract.Names.TIME);
    }

    /**
     * Expands to "purchased.user  DESC": users in reverse string order, with no defined order
     * among rows of the same user.
     */
    public static final String SORT_NAME = PurchaseContract.Qualified.USER + " " + " DESC";

    public static final String URI_PATH = "purchased";
    public static final String TABLE_NAME = URI_PATH;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST  = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM  = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * Consists of a DROP TABLE and a CREATE TABLE separated by "//". getCreateTriggerSql adds an
     * empty string, so the script ends with the trailing "//". Executing it drops the table first,
     * so all stored purchases are lost.
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME + " ("
                + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Columns.PAYLOAD + " TEXT,"
                + Columns.USER + " TEXT, "
                + Columns.TIME + " LONG"
                + ")//"
                + getCreateTriggerSql();
    }

    public static Uri buildUri(long contentId) {
        return ContentUris.withAppendedId(CONTENT_URI, contentId);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * For example, page 0 with 10 per page gives a decoded limit value of "0,10".
     */
    public static Uri buildLimitUri(int page, int countInPage) {
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(page + "," + countInPage)).build();
    }

    private static String getCreateTriggerSql(){
        String result =
                ""
                + "";
        return result;
    }
}
