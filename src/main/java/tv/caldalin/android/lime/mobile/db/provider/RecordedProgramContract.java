/*
 * Describes the recorded_programs table: each row links a program and service to a recording id,
 * URL, minute offsets, status, series flag and a text list of unsupported device types.
 * getCreateSql emits drop, create and trigger parts joined by "//", and getCreateTriggerSql
 * supplies the last part.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class RecordedProgramContract {

    public static final String TABLE_NAME = "recorded_programs";
    public static final String URI_PATH = TABLE_NAME;

    /**
     * The order here fixes the cursor column indexes for any query that passes this projection.
     */
    public static final String[] PROJECTION = new String[] {
            Columns._ID,
            Columns.RECORD_ID,
            Columns.RECORD_URL,
            Columns.RECORD_INC_MIN,
            Columns.RECORD_DEC_MIN,
            Columns.USAGE_TIME,
            Columns.SERVICE_ID,
            Columns.STATUS,
            Columns.PROGRAM_ID,
            Columns.RECORD_SERIES,
            Columns.RECORD_UNSUPPORTED_DEVICE_TYPES
    };

    /**
     * Orders rows by the usageDate column, oldest first; the extra space has no effect in SQL.
     */
    public static final String SORT_DATE = Columns.USAGE_TIME + "  ASC";


    public static final Uri CONTENT_URI =
            Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + TABLE_NAME);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;

    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    public interface Columns extends BaseColumns {
        String RECORD_ID = "recordId";
        String RECORD_URL = "recordUrl";
        String RECORD_INC_MIN = "recordIncMin";
        String RECORD_DEC_MIN = "recordDecMin";
        /**
         * The constant is named USAGE_TIME, but the stored column is "usageDate"; SQL must use the
         * string value.
         */
        String USAGE_TIME = "usageDate";
        String SERVICE_ID = "serviceId";
        String STATUS = "status";
        String PROGRAM_ID = "programId";
        String RECORD_SERIES = "recordSeries";
        String RECORD_UNSUPPORTED_DEVICE_TYPES = "unsupportedDeviceTypes";
    }

    public static String getCreateSql() {
        // programId is UNIQUE with no conflict clause, so SQLite's default ABORT rejects a second
        // row with the same program id, although several rows may leave it null. The third "//"
        // part comes from getCreateTriggerSql.
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//" +
                "CREATE TABLE " + TABLE_NAME + " (" +
                Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.RECORD_ID + " TEXT " +
                ", " + Columns.RECORD_URL + " TEXT " +
                ", " + Columns.RECORD_INC_MIN + " INTEGER " +
                ", " + Columns.RECORD_DEC_MIN + " INTEGER " +
                ", " + Columns.PROGRAM_ID + " LONG UNIQUE" +
                ", " + Columns.USAGE_TIME + " LONG" +
                ", " + Columns.SERVICE_ID + " LONG" +
                ", " + Columns.STATUS + " INTEGER" +
                ", " + Columns.RECORD_SERIES + " INTEGER" +
                ", " + Columns.RECORD_UNSUPPORTED_DEVICE_TYPES + " TEXT " +
                ")" + "//" + getCreateTriggerSql();
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Returns an empty string, so nothing follows the last "//" marker in the create script and no
     * trigger is defined.
     */
    private static String getCreateTriggerSql() {
        return "";
    }

}
