/*
 * Describes a search view as one provider path. It starts from the search entries table and
 * left-joins meta content, EPG and channel rows on the ids each entry holds. The projection and
 * projection map are merged from the four contracts, and the bare _id is dropped from every source
 * except the search entries. One builder places a type and a query text into the path.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;

public final class MetaSearchEntryJoinContract {
    private MetaSearchEntryJoinContract() {
    }


    private static final ArrayList<String> PROJECTIONS =  new ArrayList<>();

    static {
        // Each remove drops the first bare "_id", which is the one just added.
        // SearchEntryContract's list is added last and kept whole, so only its entries can still
        // supply _id.
        PROJECTIONS.addAll(Arrays.asList(ChannelContract.PROJECTION));
        PROJECTIONS.remove(ChannelContract.Columns._ID);

        PROJECTIONS.addAll(Arrays.asList(EPGContract.PROJECTION));
        PROJECTIONS.remove(EPGContract.Columns._ID);

        PROJECTIONS.addAll(Arrays.asList(MetaContentContract.PROJECTION));
        PROJECTIONS.remove(MetaContentContract.Columns._ID);

        PROJECTIONS.addAll(Arrays.asList(SearchEntryContract.PROJECTION));
    }

    public static final String[] PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);

    /**
     * LEFT JOIN keeps every search entry even when its movie, EPG or channel id matches no row;
     * the columns from that table then read as null.
     */
    public static final String TABLE_NAME =  SearchEntryContract.TABLE_NAME
            +" LEFT JOIN " + MetaContentContract.TABLE_NAME
            + " ON (" + SearchEntryContract.Qualified.MOVIE_ID + " =" +
            MetaContentContract.Qualified._ID + ")"
            + " LEFT JOIN " + EPGContract.TABLE_NAME
            + " ON (" + SearchEntryContract.Qualified.EPG_ID + " =" +
            EPGContract.Qualified._ID + ")"
            + " LEFT JOIN " + ChannelContract.TABLE_NAME
            + " ON (" + SearchEntryContract.Qualified.CHANNEL_ID + " =" +
            ChannelContract.Qualified._ID + ")";

    public static final  Map<String, String> PROJECTION_MAP = new HashMap<>();

    static {
        // Later putAll calls overwrite equal keys, so on any clash the search entry mapping, added
        // last, wins.
        PROJECTION_MAP.putAll(ChannelContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(ChannelContract.Columns._ID);

        PROJECTION_MAP.putAll(EPGContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(EPGContract.Columns._ID);

        PROJECTION_MAP.putAll(MetaContentContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(MetaContentContract.Columns._ID);

        PROJECTION_MAP.putAll(SearchEntryContract.PROJECTION_MAP);
    }

    public static final String URI_PATH = "search-join";

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);


    /**
     * Orders rows by the search entry type, lowest first.
     */
    public static final String SORT_ORDER_ASC = SearchEntryContract.Qualified.TYPE+ " ASC";


    /**
     * appendPath escapes each segment, so the query "star wars" gives CONTENT_URI +
     * "/type/1/query/star%20wars".
     */
    public static Uri buildSearchMovieUri(String query){
        // type 1 is the movie search type
        return CONTENT_URI.buildUpon().appendPath("type").appendPath(String.valueOf(1)).appendPath("query").appendPath(query).build();
    }
}
