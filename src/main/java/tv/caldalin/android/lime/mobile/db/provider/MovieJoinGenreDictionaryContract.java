/*
 * Builds the projections and projection maps for the join of movie_and_genre_dictionary_ref with
 * genre_dictionary and movie. It reuses the per-table lists of MovieContract,
 * GenreDictionaryContract and MovieAndGenreDictionaryContract with their bare id entries taken
 * out. The static blocks run in textual order, and each reads only collections filled by an
 * earlier block or by another class whose initialization completes before its fields are read.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MovieJoinGenreDictionaryContract {
    private MovieJoinGenreDictionaryContract() {
    }

    public static final Map<String,String> PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES = new HashMap<String,String>();
    private static final ArrayList<String> PROJECTIONS_FOR_GENRE_LIST;

    private static final ArrayList<String> PROJECTIONS;
    public static final String[] PROJECTION;
    public static final String[] PROJECTION_FOR_GENRE_LIST;

    static {
        // A full copy of the movie map, keeping the bare "_id" to "movie._id" entry that
        // PROJECTION_MAP below removes.
        PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES.putAll(MovieContract.PROJECTION_MAP);

        PROJECTIONS_FOR_GENRE_LIST = new ArrayList<String>();
        PROJECTIONS_FOR_GENRE_LIST.add("genre_dictionary._id");
        PROJECTIONS_FOR_GENRE_LIST.add("genre_dictionary.name");
        PROJECTIONS_FOR_GENRE_LIST.add("genre_dictionary.external_id");
    }

    static {
        PROJECTIONS = new ArrayList<String>();

        PROJECTIONS.addAll(Arrays.asList(MovieContract.PROJECTION));
        // ArrayList.remove(Object) drops only the first equal string. Each list's id entry is
        // therefore removed right after that list is appended, before the next list can add
        // another entry of the same name.
        PROJECTIONS.remove(MovieContract.Columns._ID);

        PROJECTIONS.addAll(Arrays.asList(GenreDictionaryContract.PROJECTION));
        PROJECTIONS.remove(GenreDictionaryContract.Columns._ID);

        PROJECTIONS.addAll(Arrays.asList(MovieAndGenreDictionaryContract.PROJECTION));
        PROJECTIONS.remove(MovieAndGenreDictionaryContract.Columns._ID);

        PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);
        PROJECTION_FOR_GENRE_LIST = PROJECTIONS_FOR_GENRE_LIST.toArray(new String[PROJECTIONS_FOR_GENRE_LIST.size()]);
    }

    public static final Map<String,String> PROJECTION_MAP;
    static {
        PROJECTION_MAP = new HashMap<String,String>();
        PROJECTION_MAP.putAll(MovieContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(MovieContract.Columns._ID);
        PROJECTION_MAP.putAll(GenreDictionaryContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(GenreDictionaryContract.Columns._ID);
        // Added last and without a removal. On any key repeated from an earlier map, this map's
        // expression wins, and its own id key, if present, stays.
        PROJECTION_MAP.putAll(MovieAndGenreDictionaryContract.PROJECTION_MAP);
    }

    public static Uri buildUniqueUri() {
        // Appends the encoded segment "UNIQUE" to CONTENT_URI; the other builder appends
        // "UNIQUE_IN_GENRES" the same way.
        return MovieJoinGenreDictionaryContract.CONTENT_URI.buildUpon().appendEncodedPath("UNIQUE").build();
    }

    public static Uri buildUniqueUriInDifferentGenres() {
        return MovieJoinGenreDictionaryContract.CONTENT_URI.buildUpon().appendEncodedPath("UNIQUE_IN_GENRES").build();
    }

    public static final String URI_PATH = "movie_and_genre_dictionary_ref-join-movie";
    /**
     * Each result row is one link row together with its genre and movie, so a movie linked to
     * three genres appears three times.
     */
    public static final String TABLE_NAME = "movie_and_genre_dictionary_ref JOIN genre_dictionary ON (movie_and_genre_dictionary_ref.genre_dictionary_id = genre_dictionary._id ) JOIN movie ON (movie_and_genre_dictionary_ref.movie_id = movie._id )";
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST  = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM  = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    public static final String SORT_ORDER = "movie_and_genre_dictionary_ref.genre_dictionary_id" + " ASC";
    public static final String SORT_ORDER_GENRE_LIST = "genre_dictionary.name" + " ASC";

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    public static Uri buildLimitUri(int page, int countInPage) {
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(page + "," + countInPage)).build();
    }

}
