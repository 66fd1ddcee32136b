/*
 * Describes a provider view that joins the genre-to-season reference table with the genre table on
 * genre_id and with the season table on season_id. Each result row combines one reference row with
 * its genre row and its season row. The projection and column map merge the season, genre and
 * reference contracts in that order, with every "_id" removed. The sort constant orders rows by
 * genre name and then by season name, and the URIs and MIME types are built the same way as in
 * SerialSeasonJoinSerialContract.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.serials;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

/**
 * Объединение {@link SerialSeasonContract} {@link SerialSeasonAndSerialGenreContract} и {@link SerialGenreContract}.
 */
public class SerialSeasonJoinSerialGenreContract {


    /**
     * Both joins are inner joins, so a reference row that lacks either its genre or its season is
     * dropped.
     */
    public static final String TABLE_NAME = "content_bundle_genre_and_content_bundle_package_ref"
            + " JOIN "
            + "content_bundle_genre"
            + " ON ("
            + "content_bundle_genre_and_content_bundle_package_ref"
            + "."
            + "genre_id"
            + " = "
            + "content_bundle_genre"
            + "."
            + "_id"
            + " )"

            + " JOIN "
            + "content_bundle_package"
            + " ON ("
            + "content_bundle_genre_and_content_bundle_package_ref"
            + "."
            + "season_id"
            + " = "
            + "content_bundle_package"
            + "."
            + "_id"
            + " )"

            ;

    /**
     * Each name column is qualified with its table, because the genre and season tables both have
     * a name column in this join and an unqualified name would be ambiguous to SQLite.
     */
    public static final String SORT_GENRE_NAME_ASK_BUNDLE_ANDROID_ID_ASK_BUNDLE_NAME_ASK = "content_bundle_genre"
            + "."
            + "name"
            + " ASC, "
            + "content_bundle_package"
            + "."
            + "name"
            + "  ASC"
            ;

    public static final String URI_PATH = "content_bundle_genre_and_content_bundle_package_ref-join-content_bundle_package";
    ;

    private static final ArrayList<String> PROJECTIONS = new ArrayList<>();
    public static final String[] PROJECTION;

    static {
        // Each remove strips the "_id" that was just appended, since the earlier one is already
        // gone; keeping it would name a column that at least the genre and season tables share.
        PROJECTIONS.addAll(Arrays.asList(SerialSeasonContract.PROJECTION));
        PROJECTIONS.remove("_id");
        PROJECTIONS.addAll(Arrays.asList(SerialGenreContract.PROJECTION));
        PROJECTIONS.remove("_id");
        PROJECTIONS.addAll(Arrays.asList(SerialSeasonAndSerialGenreContract.PROJECTION));
        PROJECTIONS.remove("_id");

        PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);
    }

    public static final Map<String, String> PROJECTION_MAP;

    static {
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.putAll(SerialSeasonContract.PROJECTION_MAP);
        PROJECTION_MAP.remove("_id");

        PROJECTION_MAP.putAll(SerialGenreContract.PROJECTION_MAP);
        PROJECTION_MAP.remove("_id");

        // This map is merged last, so for duplicate keys the reference contract's entries win.
        PROJECTION_MAP.putAll(SerialSeasonAndSerialGenreContract.PROJECTION_MAP);
        PROJECTION_MAP.remove("_id");
    }


    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    private SerialSeasonJoinSerialGenreContract() {
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    public static Uri buildLimitUri(int skip, int limit) {
        // Sends the offset and the count together as one value, so skip 0 and limit 50 give
        // limit=0,50.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(skip + "," + limit)).build();
    }

}
