/*
 * Describes an SQLite lookup table of genre names keyed by _id, plus its content URIs and MIME
 * types. Columns, Qualified and Names spell each column as stored, as table-dot-column and as
 * table-underscore-column. PROJECTION_MAP selects each qualified column under its underscore
 * alias. getCreateSql returns a drop-and-create script.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

public class MetaGenresDictionaryContract {
    public static final String TABLE_NAME = "metaGenresDictionary";
    public static final String URI_PATH = "metaGenresDictionary";
    /**
     * Sorting uses the unqualified genre_name column in ascending order.
     */
    public static final String SORT_NAME = Columns.GENRE_NAME + " ASC";
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names.GENRE_NAME
    };

    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        // For example metaGenresDictionary_genre_name selects metaGenresDictionary.genre_name
        // under that same alias, while _id stays bare.
        PROJECTION_MAP.put(Names.GENRE_NAME, Qualified.GENRE_NAME + " AS " + Names.GENRE_NAME);

    }

    public interface Columns extends BaseColumns {
        String GENRE_NAME = "genre_name";

    }

    public interface Names {
        String _ID = TABLE_NAME + "_" + BaseColumns._ID;
        String GENRE_NAME = TABLE_NAME + "_" + Columns.GENRE_NAME;
    }

    public interface Qualified {
        String _ID = TABLE_NAME + "." + BaseColumns._ID;
        String GENRE_NAME = TABLE_NAME + "." + Columns.GENRE_NAME;
    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + TABLE_NAME;
    public static final String CONTENT_TYPE_LIST = "vnd.android.cursor.dir/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" + MIME_TYPE;

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * The result reads DROP TABLE IF EXISTS metaGenresDictionary//CREATE TABLE
     * metaGenresDictionary (_id LONG PRIMARY KEY ON CONFLICT IGNORE,genre_name TEXT).
     */
    public static String getCreateSql() {
        String sql = null;
        StringBuilder sb = new StringBuilder();

        // "//" separates the drop and create statements
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // LONG gives NUMERIC affinity, so this key does not alias the rowid. ON CONFLICT IGNORE
        // leaves the stored row in place when an insert repeats its _id.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");
        sb.append(Columns.GENRE_NAME).append(" TEXT");
        sb.append(")");
        sql = sb.toString();

        return sql;
    }
}
