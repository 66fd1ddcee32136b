/*
 * Describes the link table that pairs a movie id with a genre dictionary id. It supplies plain,
 * table-qualified and table-prefixed column names, a projection and projection map, a sort by
 * genre id, content URIs and MIME types, and the SQL that recreates the table. The join contracts
 * use its Qualified names in their ON clauses. They also merge its projection and map after
 * removing the bare _id.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class MovieAndGenreDictionaryContract {

    private MovieAndGenreDictionaryContract() {
    }


    public interface Columns extends BaseColumns {
        String MOVIE_ID = "movie_id";

        String GENRE_DICTIONARY_ID = "genre_dictionary_id";
    }

    public interface Qualified {//для применения в JOIN

        String _ID = TABLE_NAME + "." + Columns._ID;

        String MOVIE_ID = TABLE_NAME + "." + Columns.MOVIE_ID;

        String GENRE_DICTIONARY_ID = TABLE_NAME + "." + Columns.GENRE_DICTIONARY_ID;
    }

    public interface Names {

        String _ID = TABLE_NAME + "_" + Columns._ID;

        String MOVIE_ID = TABLE_NAME + "_" + Columns.MOVIE_ID;

        String GENRE_DICTIONARY_ID = TABLE_NAME + "_" + Columns.GENRE_DICTIONARY_ID;
    }

    public static final String TABLE_NAME = "movie_and_genre_dictionary_ref";

    public static final String URI_PATH = TABLE_NAME;

    /**
     * Lists the bare _id and the two link columns under their prefixed names; PROJECTION_MAP
     * aliases those prefixed names back to the real columns.
     */
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names.MOVIE_ID,
            Names.GENRE_DICTIONARY_ID
    };
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    /**
     * Qualified by table name, so the column stays unambiguous when this sort is used on a join.
     */
    public static final String SORT_ORDER = TABLE_NAME + "." + Columns.GENRE_DICTIONARY_ID + " ASC";

    static {
        // Bare _id maps to the qualified column with no alias, while
        // movie_and_genre_dictionary_ref_movie_id maps to movie_and_genre_dictionary_ref.movie_id
        // AS movie_and_genre_dictionary_ref_movie_id.
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);

        PROJECTION_MAP.put(Names.MOVIE_ID, Qualified.MOVIE_ID + " AS " + Names.MOVIE_ID);

        PROJECTION_MAP.put(Names.GENRE_DICTIONARY_ID, Qualified.GENRE_DICTIONARY_ID + " AS " + Names.GENRE_DICTIONARY_ID);
    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;

    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;

    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    public static String getCreateSql() {
        StringBuilder createTable = new StringBuilder();

        // DROP and CREATE are joined by "//" in one string. ON CONFLICT IGNORE skips an insert
        // that repeats an existing _id, and both link columns are plain LONG columns with no
        // foreign key constraint.
        createTable.append("DROP TABLE IF EXISTS ")
                .append(TABLE_NAME)
                .append("//")
                .append("CREATE TABLE ")
                .append(TABLE_NAME)
                .append(" (")
                .append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,")
                .append(Columns.MOVIE_ID).append(" LONG,")
                .append(Columns.GENRE_DICTIONARY_ID).append(" LONG")
                .append(")");

        return createTable.toString();
    }

    /**
     * For id 3 this returns CONTENT_URI + "/3".
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Offset 0 and count 50 give the query parameter limit=0,50.
     */
    public static Uri buildLimitUri(int offset, int count){
        return CONTENT_URI.buildUpon().appendQueryParameter("limit",String.valueOf(offset+","+count)).build();
    }

    public static Uri buildByUri(long movieId, long genreDictionaryId) {
        // movieId 5 and genreDictionaryId 12 give CONTENT_URI +
        // "/movie_id/5/genre_dictionary_id/12", using the plain column names as path labels.
        return CONTENT_URI.buildUpon()
                .appendPath(MovieAndGenreDictionaryContract.Columns.MOVIE_ID).appendPath(String.valueOf(movieId))
                .appendPath(MovieAndGenreDictionaryContract.Columns.GENRE_DICTIONARY_ID).appendPath(String.valueOf(genreDictionaryId))
                .build();
    }
}
