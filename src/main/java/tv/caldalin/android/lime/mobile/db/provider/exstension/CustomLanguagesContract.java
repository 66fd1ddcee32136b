/*
 * Defines the custom_languages table: column names, their qualified and prefixed-alias forms, a
 * projection with its expression map, the drop-and-create SQL and the content Uri for one row. The
 * table has three columns: _id, plus external_id and name, both TEXT.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public final class CustomLanguagesContract
        {
    public static final String TABLE_NAME = "custom_languages";

    public static final String URI_PATH = TABLE_NAME;

    /**
     * Holds the bare _id plus the three aliases, e.g. custom_languages_external_id; each entry is
     * a key in PROJECTION_MAP.
     */
    public static final String[] PROJECTION = new String[] {
            Columns._ID,
            Names._ID,
            Names.EXTERNAL_ID,
            Names.NAME,
        };

    public static final Map<String, String> PROJECTION_MAP =
            new HashMap<String, String>();

    static {
        PROJECTION_MAP.put( Columns._ID, Qualified._ID );
        // Maps the alias to "custom_languages._id AS custom_languages__id", so the same _id column
        // appears twice in a result.
        PROJECTION_MAP.put( Names._ID,           Qualified._ID + " AS "+ Names._ID);
        PROJECTION_MAP.put( Names.EXTERNAL_ID,    Qualified.EXTERNAL_ID +" AS "+ Names.EXTERNAL_ID);
        PROJECTION_MAP.put( Names.NAME,           Qualified.NAME + " AS " + Names.NAME);
    }

    // Destination address for the content provider.
    public static final Uri CONTENT_URI =
            Uri.parse( "content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH );



    public interface Columns extends BaseColumns {
        String EXTERNAL_ID = "external_id";
        String NAME = "name";
    }

    public interface Qualified {
        String _ID = TABLE_NAME+ "."+  Columns._ID;
        String EXTERNAL_ID = TABLE_NAME+ "."+ Columns.EXTERNAL_ID;
        String NAME = TABLE_NAME+ "."+ Columns.NAME;
    }

    public interface Names {
        String _ID = TABLE_NAME+ "_"+  Columns._ID;
        String EXTERNAL_ID = TABLE_NAME+ "_"+Columns.EXTERNAL_ID;
        String NAME = TABLE_NAME+ "_"+Columns.NAME;
    }

    /**
     * Fetch the sql string create for this content provider.
     */
    public static String getCreateSql () {
        // Returns DROP, then CREATE, then the trigger SQL, joined by "//" into one string. The
        // drop discards any existing table together with its rows.
        return new StringBuilder().append("DROP TABLE IF EXISTS ").append(TABLE_NAME)
                .append("//")
                .append("CREATE TABLE ").append(TABLE_NAME)
                .append(" (").append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(',').append(Columns.EXTERNAL_ID).append(" TEXT")
                .append(',').append(Columns.NAME).append(" TEXT")
                .append(")")
                .append("//")
                .append(getCreateTriggerSql())
                .toString();
    }

    /**
     * Fetch the create trigger sql.
     */
    private static String getCreateTriggerSql() {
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

}
