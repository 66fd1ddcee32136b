/*
 * Defines the notifs table: column names, a projection of raw names with no aliases, an ascending
 * sort on notification time, the content URI and MIME types, and the SQL that rebuilds the table.
 * getCreateSql returns a DROP and a CREATE separated by "//", then appends getCreateTriggerSql,
 * which returns an empty string.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Контракт таблицы
 *
 */
public class NotificationsContract {
    private NotificationsContract() {
    }

    public interface Columns extends BaseColumns {
        String CHANNEL_ID = "channel_id";
        String NOTIFICATION_TIME = "notification_time";
        String PROGRAMM_ID = "programm_id";
        String CHANNEL_NAME = "channel_name";
        String EPG_NAME = "epg_name";
        String DESCRIPTION = "description";
        String IMAGE_URL = "image_url";
    }

    public static final String[] PROJECTION = {
            NotificationsContract.Columns._ID,
            NotificationsContract.Columns.CHANNEL_ID,
            NotificationsContract.Columns.NOTIFICATION_TIME,
            NotificationsContract.Columns.PROGRAMM_ID,
            NotificationsContract.Columns.CHANNEL_NAME,
            NotificationsContract.Columns.EPG_NAME,
            NotificationsContract.Columns.DESCRIPTION,
            NotificationsContract.Columns.IMAGE_URL
    };

    /**
     * Expands to "notification_time  ASC", earliest first. It is unqualified, so it works only
     * where no other selected table has a notification_time column.
     */
    public static final String SORT_DATE = NotificationsContract.Columns.NOTIFICATION_TIME
                                            + "  ASC";

    public static final String URI_PATH = "notifs";
    public static final String TABLE_NAME = URI_PATH;

    public static final Uri CONTENT_URI
            = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE
            = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;

    public static final String CONTENT_TYPE_LIST
            = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;

    public static final String CONTENT_TYPE_ITEM
            = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * AUTOINCREMENT stops SQLite from reusing ids of deleted rows: after rows 1 to 5 exist and row
     * 5 is deleted, the next insert still gets 6. Column order differs from PROJECTION, which
     * selects by name, so the order here has no effect on queries. Executing the script drops the
     * table first, so stored notifications are lost.
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Columns.CHANNEL_ID + " LONG, "
                    + Columns.NOTIFICATION_TIME + " LONG, "
                    + Columns.PROGRAMM_ID + " LONG,"
                    + Columns.CHANNEL_NAME + " TEXT,"
                    + Columns.DESCRIPTION + " TEXT,"
                    + Columns.IMAGE_URL + " TEXT,"
                    + Columns.EPG_NAME + " TEXT"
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
     * Same "limit" format as the other contracts: page and countInPage joined by a comma, so 1 and
     * 50 give "1,50".
     */
    public static Uri buildLimitUri(int page, int countInPage) {
        return CONTENT_URI.buildUpon()
                .appendQueryParameter("limit",
                        String.valueOf(page + "," + countInPage)).build();
    }

    private static String getCreateTriggerSql(){
        String result = "";
        return result;
    }
}
