/*
 * Merges the projections and projection maps of the channel, EPG, movie and search contracts into
 * one set, for queries over search left-joined to movie, epg and channel. The merge runs once in
 * the static initializer, and buildSearchMovieUri builds the search-join URI that requests
 * movie-typed matches for a text fragment.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class SearchEntryJoinContract {

    public static final String[] PROJECTION;
    public static final Map<String, String> PROJECTION_MAP;
    /**
     * A working list used only while the static block assembles PROJECTION.
     */
    private static final ArrayList<String> PROJECTIONS = new ArrayList<String>();
    static {
        PROJECTIONS.addAll(Arrays.asList(ChannelContract.PROJECTION));
        // ArrayList.remove(Object) drops only the first entry equal to that contract's _id name,
        // so the _id from the search projection, added last, is kept.
        PROJECTIONS.remove(ChannelContract.Columns._ID);
        PROJECTIONS.addAll(Arrays.asList(EPGContract.PROJECTION));
        PROJECTIONS.remove(EPGContract.Columns._ID);
        PROJECTIONS.addAll(Arrays.asList(MovieContract.PROJECTION));
        PROJECTIONS.remove(MovieContract.Columns._ID);
        PROJECTIONS.addAll(Arrays.asList(SearchEntryContract.PROJECTION));
        PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);

        PROJECTION_MAP = new HashMap<String, String>();
        // putAll overwrites entries with equal keys, so later maps win; the search map goes in
        // last and its _id entry is never removed.
        PROJECTION_MAP.putAll(ChannelContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(ChannelContract.Columns._ID);
        PROJECTION_MAP.putAll(EPGContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(EPGContract.Columns._ID);
        PROJECTION_MAP.putAll(MovieContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(MovieContract.Columns._ID);
        PROJECTION_MAP.putAll(SearchEntryContract.PROJECTION_MAP);
    }

    public static final String URI_PATH = "search-join";
    /**
     * This is a join clause used where a table name is expected; the LEFT JOINs keep every search
     * row even when its movie, epg or channel id matches nothing, and leave that table's columns
     * null.
     */
    public static final String TABLE_NAME = "search LEFT JOIN movie ON (search.movie_id =movie._id)"
            + " LEFT JOIN epg ON (search.epg_id =epg._id)"
            + " LEFT JOIN channel ON (search.channel_id =channel._id)";

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Groups results by search.type code, in ascending order.
     */
    public static final String SORT_ORDER_ASC = SearchEntryContract.TABLE_NAME + "." + SearchEntryContract.Columns.TYPE + " ASC";

    public static Uri buildSearchMovieUri(String part) {
        return CONTENT_URI.buildUpon()
                .appendPath(SearchEntryContract.Columns.TYPE).appendPath(String.valueOf(SearchEntryContract.TYPE_MOVIE))
                .appendPath("query").appendPath(part)
                .build();
    }

    private SearchEntryJoinContract() {
    }
}
