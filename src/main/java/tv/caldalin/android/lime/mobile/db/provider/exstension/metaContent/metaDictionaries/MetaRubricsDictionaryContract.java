/*
 * Provides the SQLite schema, column aliases and content URIs for a dictionary of rubrics. Each
 * row holds an id, a name, an extended name and a Latin extension. Every alias, qualified name,
 * URI path and MIME type derives from TABLE_NAME. getCreateSql creates the four columns, while the
 * read-side members expose them under table-prefixed aliases.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaRubricsDictionaryContract {

    public interface Columns extends BaseColumns {

        String RUBRIC_NAME = "rubric_name";
        String RUBRIC_EXT_NAME = "rubric_ext_name";
        String RUBRIC_LATIN_EXT = "rubric_latin_ext";

    }

    /**
     * Prefixed aliases, e.g. metaRubricsDictionary_rubric_latin_ext; these are what result cursors
     * carry as column names.
     */
    public interface Names {

        String _ID = TABLE_NAME + "__id";
        String RUBRIC_NAME = TABLE_NAME + "_" + Columns.RUBRIC_NAME;
        String RUBRIC_EXT_NAME = TABLE_NAME + "_" + Columns.RUBRIC_EXT_NAME;
        String RUBRIC_LATIN_EXT = TABLE_NAME + "_" + Columns.RUBRIC_LATIN_EXT;

    }

    /**
     * table.column references that serve as the source expressions for the aliases.
     */
    public interface Qualified {

        String _ID = TABLE_NAME + "." + Columns._ID;
        String RUBRIC_NAME = TABLE_NAME + "." + Columns.RUBRIC_NAME;
        String RUBRIC_EXT_NAME = TABLE_NAME + "." + Columns.RUBRIC_EXT_NAME;
        String RUBRIC_LATIN_EXT = TABLE_NAME + "." + Columns.RUBRIC_LATIN_EXT;

    }

    public final static String TABLE_NAME = "metaRubricsDictionary";

    /**
     * Holds _id, the extended-name alias and the name alias, but not the Latin-extension alias. A
     * read using this array leaves that column out, while PROJECTION_MAP still resolves it when
     * requested by name.
     */
    public final static String[] PROJECTION = new String[]{
            Columns._ID, Names.RUBRIC_EXT_NAME, Names.RUBRIC_NAME
    };

    /**
     * Four entries, one more than PROJECTION. For example, requesting
     * metaRubricsDictionary_rubric_name yields "metaRubricsDictionary.rubric_name AS
     * metaRubricsDictionary_rubric_name".
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        PROJECTION_MAP.put(Names.RUBRIC_NAME, Qualified.RUBRIC_NAME + " AS " + Names.RUBRIC_NAME);
        PROJECTION_MAP.put(Names.RUBRIC_EXT_NAME, Qualified.RUBRIC_EXT_NAME + " AS " + Names.RUBRIC_EXT_NAME);
        PROJECTION_MAP.put(Names.RUBRIC_LATIN_EXT, Qualified.RUBRIC_LATIN_EXT + " AS " + Names.RUBRIC_LATIN_EXT);
    }

    /**
     * Ascending on the bare rubric_name column, not its alias.
     */
    public final static String SORT_NAME = Columns.RUBRIC_NAME + " ASC";

    public final static String URI_PATH = TABLE_NAME;
    public final static Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    /**
     * vnd. plus the authority plus the table name; the list and item content types below prefix it
     * with Android's cursor dir and item base types.
     */
    private final static String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    public final static String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public final static String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * Appends the row id as a path segment, e.g. id 15 gives CONTENT_URI/15.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Builds a drop-then-create script with "//" between the statements, which must be split
     * before each one is executed. Any rubric rows already stored are discarded.
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder();

        // DROP TABLE
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");

        // CREATE TABLE
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // ON CONFLICT IGNORE keeps the first row stored for an _id and silently discards later
        // inserts with the same id.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,")
                .append(Columns.RUBRIC_NAME).append(" TEXT,")
                .append(Columns.RUBRIC_EXT_NAME).append(" TEXT,")
                .append(Columns.RUBRIC_LATIN_EXT).append(" TEXT");
        sb.append(")");

        return sb.toString();
    }
}
