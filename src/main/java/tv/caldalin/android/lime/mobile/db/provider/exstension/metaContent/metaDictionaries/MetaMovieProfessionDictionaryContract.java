/*
 * Holds the schema, alias scheme and content URIs for a dictionary of movie professions, where
 * each row holds an id, a name and an extended name. The stored columns have short names
 * (m_p_name, m_p_ext_name), but every alias and qualified name is composed from TABLE_NAME plus
 * those names. As a result, the table, its URI path and its MIME types stay in step whenever one
 * of those constants changes.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaMovieProfessionDictionaryContract {

    public interface Columns extends BaseColumns {

        String MOVIE_PROFESSION_NAME = "m_p_name";
        String MOVIE_PROFESSION_EXT_NAME = "m_p_ext_name";

    }

    /**
     * Aliases such as metaMovieProfessionContract_m_p_name, built by joining the table name and
     * column name with an underscore.
     */
    public interface Names {

        String _ID = TABLE_NAME + "__id";
        String MOVIE_PROFESSION_NAME = TABLE_NAME + "_" + Columns.MOVIE_PROFESSION_NAME;
        String MOVIE_PROFESSION_EXT_NAME = TABLE_NAME + "_" + Columns.MOVIE_PROFESSION_EXT_NAME;

    }

    /**
     * Column references qualified with the table name, e.g.
     * metaMovieProfessionContract.m_p_ext_name.
     */
    public interface Qualified {

        String _ID = TABLE_NAME + "." + Columns._ID;
        String MOVIE_PROFESSION_NAME = TABLE_NAME + "." + Columns.MOVIE_PROFESSION_NAME;
        String MOVIE_PROFESSION_EXT_NAME = TABLE_NAME + "." + Columns.MOVIE_PROFESSION_EXT_NAME;

    }

    public final static String TABLE_NAME = "metaMovieProfessionContract";

    /**
     * Lists _id, then the name alias, then the extended-name alias, matching the three keys of
     * PROJECTION_MAP.
     */
    public final static String[] PROJECTION = new String[]{
            Columns._ID, Names.MOVIE_PROFESSION_NAME, Names.MOVIE_PROFESSION_EXT_NAME
    };

    /**
     * Each value selects the qualified column and renames it to the key. For example, the
     * extended-name key becomes "metaMovieProfessionContract.m_p_ext_name AS
     * metaMovieProfessionContract_m_p_ext_name".
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names.MOVIE_PROFESSION_NAME, Qualified.MOVIE_PROFESSION_NAME + " AS " + Names.MOVIE_PROFESSION_NAME);
        PROJECTION_MAP.put(Names.MOVIE_PROFESSION_EXT_NAME, Qualified.MOVIE_PROFESSION_EXT_NAME + " AS " + Names.MOVIE_PROFESSION_EXT_NAME);
    }

    /**
     * Ascending order on the bare m_p_name column.
     */
    public final static String SORT_NAME = Columns.MOVIE_PROFESSION_NAME + " ASC";

    public final static String URI_PATH = TABLE_NAME;
    public final static Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    private final static String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    public final static String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public final static String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * Returns CONTENT_URI with the id as a trailing segment, e.g. CONTENT_URI/3 for id 3.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /**
     * Returns a Uri equal to CONTENT_URI, with nothing appended.
     */
    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Concatenates a DROP IF EXISTS and a CREATE with "//" between them. Callers must split the
     * string on that marker, and the table comes back empty.
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();

        // DROP TABLE
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");

        // CREATE TABLE
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // SQLite gives a type named LONG NUMERIC affinity because it contains no "INT", so this
        // _id is not a rowid alias. ON CONFLICT IGNORE drops inserts that repeat an _id.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,")
                .append(Columns.MOVIE_PROFESSION_NAME).append(" TEXT,")
                .append(Columns.MOVIE_PROFESSION_EXT_NAME).append(" TEXT");
        sb.append(")");

        return sb.toString();
    }
}
