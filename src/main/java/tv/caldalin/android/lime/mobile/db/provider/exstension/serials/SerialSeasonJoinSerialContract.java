/*
 * Describes, for the app's content provider, a read-only view that inner-joins the
 * season-to-serial reference table with the season table, matching the reference row's season_id
 * to the season's _id. It also holds the column list, column map, content URI and MIME types for
 * that view. The two static blocks build the projection and the column map from two other
 * contracts, and Java class initialisation runs them before PROJECTION or PROJECTION_MAP can be
 * read.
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
 * Объединение {@link SerialSeasonContract} и {@link SerialSeasonAndSerialContract}.
 */
public class SerialSeasonJoinSerialContract {


    /**
     * As an inner join, any reference row whose season_id matches no season row is left out of the
     * results.
     */
    public static final String TABLE_NAME = "content_bundle_package_and_serie_ref"
            + "  JOIN "
            + "content_bundle_package"
            + " ON ("
            + "content_bundle_package_and_serie_ref"
            + "."
            + "season_id"
            + " = "
            + "content_bundle_package"
            + "."
            + "_id"
            + " )"
            ;

    public static final String URI_PATH = "content_bundle_package_and_serie_ref-join-content_bundle_package";
    ;

    private static final ArrayList<String> PROJECTIONS = new ArrayList<>();
    public static final String[] PROJECTION;

    static {
        // ArrayList.remove(Object) drops only the first "_id" it finds, so each remove follows its
        // own addAll to strip that contract's "_id" before the next list is appended.
        PROJECTIONS.addAll(Arrays.asList(SerialSeasonContract.PROJECTION));
        PROJECTIONS.remove("_id");
        PROJECTIONS.addAll(Arrays.asList(SerialSeasonAndSerialContract.PROJECTION));
        PROJECTIONS.remove("_id");

        PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);
    }

    public static final Map<String, String> PROJECTION_MAP;

    static {
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.putAll(SerialSeasonContract.PROJECTION_MAP);
        PROJECTION_MAP.remove("_id");

        // Where both maps hold the same key, the second contract's value wins because putAll
        // overwrites.
        PROJECTION_MAP.putAll(SerialSeasonAndSerialContract.PROJECTION_MAP);
        PROJECTION_MAP.remove("_id");
    }


    /**
     * Both builder methods below start from this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    private SerialSeasonJoinSerialContract() {
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    public static Uri buildLimitUri(int skip, int limit) {
        // Packs both numbers into one "limit" query value written as "skip,limit"; for example,
        // skip 20 and limit 10 give limit=20,10.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(skip + "," + limit)).build();
    }

}
