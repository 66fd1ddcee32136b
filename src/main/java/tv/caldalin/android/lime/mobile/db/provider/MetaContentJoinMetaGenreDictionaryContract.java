/*
 * Describes a three-way join as one provider path: the movie-to-genre link table, joined to the
 * genre dictionary and the meta content table. The projection and projection map are merged from
 * the three contracts. The bare _id is dropped from the first two, so meta content's own entries
 * keep that key. A separate genre-list projection, two sort orders and URI builders are also
 * provided; the builders add path segments or a limit parameter to CONTENT_URI.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class MetaContentJoinMetaGenreDictionaryContract {
    private MetaContentJoinMetaGenreDictionaryContract(){}


    /**
     * A copy of the meta content projection map only, with no genre or link columns.
     */
    public static final Map<String, String> PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES = new HashMap<>();

    static{
        PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES.putAll(MetaContentContract.PROJECTION_MAP);
    }

    private static final ArrayList<String> PROJECTIONS_FOR_GENRE_LIST = new ArrayList<>();

    static {
        // Three qualified genre columns without aliases, for reading a list of genres from the
        // join.
        PROJECTIONS_FOR_GENRE_LIST.add(GenreDictionaryContract.Qualified._ID);
        PROJECTIONS_FOR_GENRE_LIST.add(GenreDictionaryContract.Qualified.NAME);
        PROJECTIONS_FOR_GENRE_LIST.add(GenreDictionaryContract.Qualified.EXTERNAL_ID);
    }

    private static final ArrayList<String> PROJECTIONS = new ArrayList<>();

    static {
        // ArrayList.remove(Object) drops only the first "_id", which here is the bare one just
        // added, so prefixed names such as genre_dictionary__id stay. The meta content list is
        // added last and nothing is removed from it.
        PROJECTIONS.addAll(Arrays.asList(GenreDictionaryContract.PROJECTION));
        PROJECTIONS.remove(GenreDictionaryContract.Columns._ID);

        PROJECTIONS.addAll(Arrays.asList(MovieAndGenreDictionaryContract.PROJECTION));
        PROJECTIONS.remove(MovieAndGenreDictionaryContract.Columns._ID);

        PROJECTIONS.addAll(Arrays.asList(MetaContentContract.PROJECTION));
    }

    /**
     * Must stay below the static block that fills PROJECTIONS, because static fields initialize in
     * textual order; placed earlier it would copy an empty list.
     */
    public static final String[] PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);

    public static final String[] PROJECTION_FOR_GENRE_LIST =
            PROJECTIONS_FOR_GENRE_LIST.toArray(new String[PROJECTIONS_FOR_GENRE_LIST.size()]);

    /**
     * Inner joins, so a link row appears only when both its genre_dictionary_id and its movie_id
     * match a row in the joined tables.
     */
    public static final String TABLE_NAME = MovieAndGenreDictionaryContract.TABLE_NAME
            + " JOIN " + GenreDictionaryContract.TABLE_NAME
            + " ON ("+MovieAndGenreDictionaryContract.Qualified.GENRE_DICTIONARY_ID+" = " +
            GenreDictionaryContract.Qualified._ID + " )"
            + " JOIN " + MetaContentContract.TABLE_NAME
            + " ON ("+MovieAndGenreDictionaryContract.Qualified.MOVIE_ID+" = " +
            MetaContentContract.Qualified._ID + " )";

    public static final Map<String, String> PROJECTION_MAP = new HashMap<>();

    static {
        // putAll overwrites equal keys, so on a clash the map added later wins; meta content goes
        // last and its _id entry is kept.
        PROJECTION_MAP.putAll(MovieAndGenreDictionaryContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(MovieAndGenreDictionaryContract.Columns._ID);

        PROJECTION_MAP.putAll(GenreDictionaryContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(GenreDictionaryContract.Columns._ID);

        PROJECTION_MAP.putAll(MetaContentContract.PROJECTION_MAP);
    }

    public static final String URI_PATH = "movie_and_genre_dictionary_ref-join-Meta\u0421ontent";

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);


    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;


    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;

    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;


    /**
     * Orders by the meta content year, newest first.
     */
    public static final String SORT_ORDER = MetaContentContract.Qualified.YEAR + " " + " DESC";

    public static final String SORT_ORDER_GENRE_LIST = MovieAndGenreDictionaryContract.Qualified.GENRE_DICTIONARY_ID+ " ASC";


    public static Uri buildUniqueUri(){
        // appendEncodedPath adds "UNIQUE" without escaping, giving CONTENT_URI + "/UNIQUE".
        return CONTENT_URI.buildUpon().appendEncodedPath("UNIQUE").build();
    }

    public static Uri buildUniqueUriInDifferentGenres(){
        return CONTENT_URI.buildUpon().appendEncodedPath("UNIQUE_IN_GENRES").build();
    }



    public static Uri buildByUri (){
        return CONTENT_URI.buildUpon().build();
    }
    public static Uri buildByUri (MetaContentType metaContentType){
        // Appends metaContentType.toString() as a path segment without escaping it.
        return CONTENT_URI.buildUpon().appendEncodedPath(metaContentType.toString()).build();
    }

    public static Uri buildLimitUri(int offset, int count){
        // Offset 20 and count 10 give the query parameter limit=20,10, offset first and count
        // second.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit",String.valueOf(offset+","+count)).build();
    }
}
