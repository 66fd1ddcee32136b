/*
 * Describes the SQLite table, aliases and content URIs for a dictionary of movie persons, where
 * each row holds an id, a name and an extended name. All aliases, qualified names, the URI path
 * and the MIME types derive from TABLE_NAME, so changing that constant moves all of them at once.
 * getCreateSql produces the DDL, and PROJECTION with PROJECTION_MAP lets callers read the columns
 * under table-prefixed aliases.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaMoviePersonDictionaryContract {

    public interface Columns extends BaseColumns {

        String MOVIE_PERSON_NAME = "person_name";
        String MOVIE_PERSON_EXT_NAME = "person_ext_name";

    }

    /**
     * Aliases of the form metaMoviePersonContract_person_name, which stay distinct from same-named
     * columns of other tables.
     */
    public interface Names {

        String _ID = TABLE_NAME + "__id";
        String MOVIE_PERSON_NAME = TABLE_NAME + "_" + Columns.MOVIE_PERSON_NAME;
        String MOVIE_PERSON_EXT_NAME = TABLE_NAME + "_" + Columns.MOVIE_PERSON_EXT_NAME;

    }

    /**
     * Fully qualified column references, used as the left side of the AS expressions in
     * PROJECTION_MAP.
     */
    public interface Qualified {

        String _ID = TABLE_NAME + "." + Columns._ID;
        String MOVIE_PERSON_NAME = TABLE_NAME + "." + Columns.MOVIE_PERSON_NAME;
        String MOVIE_PERSON_EXT_NAME = TABLE_NAME + "." + Columns.MOVIE_PERSON_EXT_NAME;

    }

    public final static String TABLE_NAME = "metaMoviePersonContract";

    /**
     * The default column set, made of the bare _id plus two aliases. Each entry is a key of
     * PROJECTION_MAP.
     */
    public final static String[] PROJECTION = new String[]{
            Columns._ID, Names.MOVIE_PERSON_NAME, Names.MOVIE_PERSON_EXT_NAME
    };

    /**
     * Turns each requested name into its SQL: person_name resolves to
     * "metaMoviePersonContract.person_name AS metaMoviePersonContract_person_name". The _id entry
     * keeps the plain column name.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names.MOVIE_PERSON_NAME, Qualified.MOVIE_PERSON_NAME + " AS " + Names.MOVIE_PERSON_NAME);
        PROJECTION_MAP.put(Names.MOVIE_PERSON_EXT_NAME, Qualified.MOVIE_PERSON_EXT_NAME + " AS " + Names.MOVIE_PERSON_EXT_NAME);
    }

    /**
     * Orders ascending by the unqualified person_name column.
     */
    public final static String SORT_NAME = Columns.MOVIE_PERSON_NAME + " ASC";

    public final static String URI_PATH = TABLE_NAME;
    public final static Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    private final static String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    public final static String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    /**
     * Together with CONTENT_TYPE_LIST, gives the single-row and directory MIME types, which differ
     * only in the base type before the slash.
     */
    public final static String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * Builds the URI of one row by appending the id, for example CONTENT_URI/7.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * The DROP runs before the CREATE, so any existing rows are lost. The two statements are
     * separated by "//" and need splitting before execution.
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();

        // DROP TABLE
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");

        // CREATE TABLE
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // This key has no ON CONFLICT IGNORE, unlike the group, profession and rubric tables.
        // Inserting a duplicate _id therefore fails under SQLite's default ABORT rule instead of
        // being skipped.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY,")
                .append(Columns.MOVIE_PERSON_NAME).append(" TEXT,")
                .append(Columns.MOVIE_PERSON_EXT_NAME).append(" TEXT");
        sb.append(")");

        return sb.toString();
    }
}
