/*
 * Describes the messages table for the content provider: column names, the projection, a
 * newest-first sort, the content URI and MIME types, and the SQL that recreates the table. Unlike
 * the dictionary contracts it has no table-qualified or table-prefixed names, so its projection
 * and sort use bare column names only.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class MessageContract {
    private MessageContract() {
    }

    public interface Columns extends BaseColumns {
        String MESSAGE_ID = "message_id";

        String DATE = "date";

        String STATUS = "status";

        String END_DATE = "end_date";

        String TEXT = "text";

        String NAME = "name";

        String LOGO = "logo";

    }

    public static final String TABLE_NAME ="messages";

    public static final String URI_PATH = TABLE_NAME;

    /**
     * Plain column names, one per table column, in the same set the CREATE statement defines.
     */
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Columns.MESSAGE_ID,
            Columns.STATUS,
            Columns.DATE,
            Columns.END_DATE,
            Columns.TEXT,
            Columns.NAME,
            Columns.LOGO
    };

    /**
     * Orders by the date column with the largest value first; the column name is not qualified by
     * the table.
     */
    public static final String SORT_DATE = Columns.DATE + " DESC";


    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;

    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;

    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;


    public static String getCreateSql() {
        StringBuilder createTable = new StringBuilder();

        // The string holds DROP then CREATE separated by "//". _id is an INTEGER PRIMARY KEY with
        // AUTOINCREMENT, so SQLite assigns ids when none is given and does not reuse removed ones,
        // and ON CONFLICT IGNORE skips an insert that supplies an existing _id. Both date columns
        // are declared LONG.
        createTable.append("DROP TABLE IF EXISTS ")
                .append(TABLE_NAME)
                .append("//")
                .append("CREATE TABLE ")
                .append(TABLE_NAME)
                .append(" (")
                .append(Columns._ID).append(" INTEGER PRIMARY KEY ON CONFLICT IGNORE AUTOINCREMENT,")
                .append(Columns.MESSAGE_ID).append(" INTEGER,")
                .append(Columns.DATE).append(" LONG,")
                .append(Columns.STATUS).append(" INTEGER,")
                .append(Columns.END_DATE).append(" LONG,")
                .append(Columns.TEXT).append(" TEXT,")
                .append(Columns.NAME).append(" TEXT,")
                .append(Columns.LOGO).append(" TEXT")
                .append(")");

        return createTable.toString();
    }

    /**
     * For id 42 this returns CONTENT_URI followed by "/42".
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

}
