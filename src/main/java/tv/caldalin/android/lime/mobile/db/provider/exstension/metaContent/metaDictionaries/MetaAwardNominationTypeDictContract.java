/*
 * Describes an SQLite lookup table that holds one name per award nomination type, plus its content
 * URIs and MIME types. Both the table name and the URI path are metaAwardNominationTypeContract,
 * and every qualified and aliased column name is built from that string. PROJECTION_MAP selects
 * each qualified column under its underscore alias. getCreateSql returns a drop-and-create script.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaAwardNominationTypeDictContract {
    public static final String TABLE_NAME = "metaAwardNominationTypeContract";
    public static final String URI_PATH = "metaAwardNominationTypeContract";
    public static final String SORT_NAME = Columns.AWARD_NOMINATION_NAME + " ASC";
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names._ID,
            Names.AWARD_NOMINATION_NAME
    };

    /**
     * For example metaAwardNominationTypeContract_award_nomination_name maps to
     * metaAwardNominationTypeContract.award_nomination_name AS that same prefixed name.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.AWARD_NOMINATION_NAME, Qualified.AWARD_NOMINATION_NAME + " AS " + Names.AWARD_NOMINATION_NAME);

    }

    public interface Columns extends BaseColumns {
        String AWARD_NOMINATION_NAME = "award_nomination_name";

    }

    public interface Names {
        String _ID = TABLE_NAME + "_" + BaseColumns._ID;
        String AWARD_NOMINATION_NAME = TABLE_NAME + "_" + Columns.AWARD_NOMINATION_NAME;
    }

    public interface Qualified {
        String _ID = TABLE_NAME + "." + BaseColumns._ID;
        String AWARD_NOMINATION_NAME = TABLE_NAME + "." + Columns.AWARD_NOMINATION_NAME;
    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    /**
     * buildUri(3) appends /3 to CONTENT_URI, addressing the nomination type whose _id is 3.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Running this script deletes the existing table together with its rows, then builds it empty.
     */
    public static String getCreateSql() {
        String sql = null;
        StringBuilder sb = new StringBuilder();

        // "//" separates the drop and create statements
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // LONG yields NUMERIC affinity, so _id is its own unique key rather than the rowid. An
        // insert that repeats a stored _id is silently ignored.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        sb.append(Columns.AWARD_NOMINATION_NAME).append(" TEXT");
        sb.append(")");
        sql = sb.toString();

        return sql;
    }

}
