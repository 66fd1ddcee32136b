/*
 * Describes a three-way join as one provider path: the serial-to-serial-genre link table, joined
 * to the genre dictionary and the meta content table. It has the same structure as the movie join,
 * with SERIAL_GENRE_ID and SERIAL_ID as the join keys. The projection and projection map are
 * merged from the three contracts, dropping the bare _id from the first two. A genre-list
 * projection, sort orders and URI builders that add path segments or a limit parameter are also
 * provided.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialAndSerialGenreContract;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class MetaSeriesContentJoinMetaGenreDictionaryContract {
    private MetaSeriesContentJoinMetaGenreDictionaryContract(){}


    /**
     * A copy of the meta content projection map only, without link or genre columns.
     */
    public static final Map<String, String> PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES = new HashMap<>();

    static{
        PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES.putAll(MetaContentContract.PROJECTION_MAP);
    }

    private static final ArrayList<String> PROJECTIONS_FOR_GENRE_LIST = new ArrayList<>();

    static {
        // Three qualified genre columns without aliases, for listing the genres reached through
        // the serial link table.
        PROJECTIONS_FOR_GENRE_LIST.add(GenreDictionaryContract.Qualified._ID);
        PROJECTIONS_FOR_GENRE_LIST.add(GenreDictionaryContract.Qualified.NAME);
        PROJECTIONS_FOR_GENRE_LIST.add(GenreDictionaryContract.Qualified.EXTERNAL_ID);
    }

    private static final ArrayList<String> PROJECTIONS = new ArrayList<>();

    static {
        // remove(Object) drops only the first "_id", which is the bare one just added from that
        // contract. The meta content list goes last and keeps everything.
        PROJECTIONS.addAll(Arrays.asList(GenreDictionaryContract.PROJECTION));
        PROJECTIONS.remove(GenreDictionaryContract.Columns._ID);

        PROJECTIONS.addAll(Arrays.asList(SerialAndSerialGenreContract.PROJECTION));
        PROJECTIONS.remove(SerialAndSerialGenreContract.Columns._ID);

        PROJECTIONS.addAll(Arrays.asList(MetaContentContract.PROJECTION));
    }

    /**
     * Must stay below the static block that fills PROJECTIONS, since static fields initialize in
     * textual order and an earlier position would copy an empty list.
     */
    public static final String[] PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);

    public static final String[] PROJECTION_FOR_GENRE_LIST =
            PROJECTIONS_FOR_GENRE_LIST.toArray(new String[PROJECTIONS_FOR_GENRE_LIST.size()]);

    /**
     * Inner joins: a serial link row appears only if its serial genre id matches a genre
     * dictionary _id and its serial id matches a meta content row.
     */
    public static final String TABLE_NAME = SerialAndSerialGenreContract.TABLE_NAME
            + " JOIN " + GenreDictionaryContract.TABLE_NAME
            + " ON ("+SerialAndSerialGenreContract.Qualified.SERIAL_GENRE_ID+" = " +
            GenreDictionaryContract.Qualified._ID + " )"
            + " JOIN " + MetaContentContract.TABLE_NAME
            + " ON ("+SerialAndSerialGenreContract.Qualified.SERIAL_ID+" = " +
            MetaContentContract.Qualified._ID + " )";

    public static final Map<String, String> PROJECTION_MAP = new HashMap<>();

    static {
        // putAll overwrites equal keys, so the map added later wins any clash; meta content is
        // last and its _id entry remains.
        PROJECTION_MAP.putAll(SerialAndSerialGenreContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(SerialAndSerialGenreContract.Columns._ID);

        PROJECTION_MAP.putAll(GenreDictionaryContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(GenreDictionaryContract.Columns._ID);

        PROJECTION_MAP.putAll(MetaContentContract.PROJECTION_MAP);
    }

    public static final String URI_PATH = "serial_and_serial_genre_ref-join-Meta\u0421ontent";

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);


    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;


    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;

    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;


    /**
     * SORT_ORDER and SORT_ORDER_GENRE_LIST are the same string, both ordering by serial genre id
     * ascending.
     */
    public static final String SORT_ORDER = SerialAndSerialGenreContract.Qualified.SERIAL_GENRE_ID + " ASC";

    public static final String SORT_ORDER_GENRE_LIST = SerialAndSerialGenreContract.Qualified.SERIAL_GENRE_ID+ " ASC";


    public static Uri buildUniqueUri(){
        // appendEncodedPath adds "UNIQUE" unescaped, giving CONTENT_URI + "/UNIQUE".
        return CONTENT_URI.buildUpon().appendEncodedPath("UNIQUE").build();
    }

    public static Uri buildUniqueUriInDifferentGenres(){
        return CONTENT_URI.buildUpon().appendEncodedPath("UNIQUE_IN_GENRES").build();
    }



    public static Uri buildByUri (){
        return CONTENT_URI.buildUpon().build();
    }
    public static Uri buildByUri (MetaContentType metaContentType){
        // Appends metaContentType.toString() as a path segment without escaping.
        return CONTENT_URI.buildUpon().appendEncodedPath(metaContentType.toString()).build();
    }

    public static Uri buildLimitUri(int offset, int count){
        // Offset 40 and count 20 give the query parameter limit=40,20.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit",String.valueOf(offset+","+count)).build();
    }
}
