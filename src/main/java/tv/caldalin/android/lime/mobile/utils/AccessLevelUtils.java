/*
 * Ranks content by parental access level. The level dictionary is read from the database into a
 * static map of id to sort order, along with the id of the highest level. isAccessByAccessLevel
 * compares the content's rank with the profile's maximum and current levels, which are kept in
 * preferences. The map loads lazily on first use and reloads through setupSortOrder, and both run
 * under the class lock. The list helpers translate between a level id and its position in a list
 * of dictionary rows.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;

/**
 * Parental access levels. Levels are ordered by their sort order; content is allowed up to the
 * profile's maximum level, and above the current level it needs the profile PIN.
 */
public class AccessLevelUtils {

    public enum AccessLevelState {
        ACCESS,
        BLOCKED_BY_PIN,
        BLOCKED_BY_MAX_ACCESS_LEVEL
    }

    /** Access level id to its sort order, read from the access level dictionary table. */
    private static final Map<Long, Integer> sortOrders = new HashMap<>();
    private static long topLevelId;
    /**
     * Starts below every int, so the first row read always becomes the top level; it is reset on
     * each reload.
     */
    private static int topSortOrder = Integer.MIN_VALUE;
    private static boolean loaded;

    private AccessLevelUtils() {
    }

    /** Reads the access level dictionary from the database again. */
    public static synchronized void setupSortOrder(Context context) {
        // Set before reading, so a dictionary that reads back empty still counts as loaded and is
        // not queried again on every call.
        loaded = true;
        sortOrders.clear();
        topSortOrder = Integer.MIN_VALUE;
        for (AccessLevelDictionaryDomain level : AccessLevelDictionaryDomain.loadAll(context.getContentResolver())) {
            long id = level.getAccessLevel().getId();
            Integer sortOrder = level.getAccessLevel().getSortOrder();
            // A level with no sort order ranks as 0, the same rank getSortOrder gives an unknown
            // level.
            int order = sortOrder == null ? 0 : sortOrder;
            sortOrders.put(id, order);
            // The comparison is strictly greater, so among levels sharing the top order the first
            // one read keeps topLevelId; orders 0, 12, 12 give the id of the first 12.
            if (order > topSortOrder) {
                topSortOrder = order;
                topLevelId = id;
            }
        }
    }

    /**
     * Returns the live static map, not a copy; setupSortOrder clears and refills that same map.
     */
    private static synchronized Map<Long, Integer> levels(Context context) {
        if (!loaded) {
            setupSortOrder(context);
        }
        return sortOrders;
    }

    /** Sort order of the level; content without a known level ranks lowest (0). */
    public static int getSortOrder(Long accessLevelId) {
        if (accessLevelId == null) {
            return 0;
        }
        // Uses the application instance, so callers need no context; ids missing from the map also
        // rank 0.
        Integer order = levels(BaseApp.getInstance()).get(accessLevelId);
        return order == null ? 0 : order;
    }

    /**
     * Returns the level when the dictionary knows it, otherwise the highest known level (no
     * limit); with an empty dictionary the id is returned as given.
     */
    public static long checkMaxAccessLevelForContent(Context context, long accessLevelId) {
        Map<Long, Integer> known = levels(context);
        // With an empty dictionary every id passes through and getSortOrder ranks everything 0, so
        // isAccessByAccessLevel blocks nothing.
        if (known.isEmpty() || known.containsKey(accessLevelId)) {
            return accessLevelId;
        }
        // Reached only with a non-empty map, so topLevelId comes from the latest load. A stored id
        // missing from the dictionary therefore maps to the top level, whose limit lets every
        // known level through.
        return topLevelId;
    }

    /**
     * The hard limit is checked before the PIN limit, so content above the maximum reports
     * BLOCKED_BY_MAX_ACCESS_LEVEL even when it is also above the current level. With orders 0, 6,
     * 12, 18, a maximum at 12 and a current level at 6: content at 18 is blocked by the maximum,
     * content at 12 needs the PIN, and content at 6 is allowed.
     */
    public static AccessLevelState isAccessByAccessLevel(Context context, Long accessLevelId) {
        // Content with no level is never restricted.
        if (accessLevelId == null) {
            return AccessLevelState.ACCESS;
        }
        int contentOrder = getSortOrder(accessLevelId);
        long maxId = checkMaxAccessLevelForContent(context,
                PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID));
        if (contentOrder > getSortOrder(maxId)) {
            return AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL;
        }
        long currentId = checkMaxAccessLevelForContent(context,
                PreferenceUtils.getLong("key_current_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID));
        if (contentOrder > getSortOrder(currentId)) {
            return AccessLevelState.BLOCKED_BY_PIN;
        }
        return AccessLevelState.ACCESS;
    }

    /** Index of the level in the list, or 0 when it is not there. */
    public static int getPositionAccessLevelById(List<AccessLevelDictionaryDomain> levels, Long accessLevelId) {
        if (levels != null && accessLevelId != null) {
            for (int i = 0; i < levels.size(); i++) {
                if (accessLevelId.equals(levels.get(i).getAccessLevel().getId())) {
                    return i;
                }
            }
        }
        // Also 0 when the list or the id is null, so a missing id selects the first entry.
        return 0;
    }

    /**
     * The position must lie within the list, or List.get throws.
     */
    public static long getIdAccessLevelByPosition(List<AccessLevelDictionaryDomain> levels, int position) {
        return levels.get(position).getAccessLevel().getId();
    }
}
