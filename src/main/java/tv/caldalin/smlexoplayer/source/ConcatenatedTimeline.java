/*
 * Presents an ordered list of child timelines as one timeline whose window and period indices run
 * through all children in turn. Each child owns a contiguous index range that starts at its entry
 * in the first-window and first-period lists. A lookup finds the child by binary search over those
 * lists and delegates with a child-local index. It then shifts the returned window and period
 * indices back into the combined range. Period uids are pairs of child uid and child period uid,
 * so any uid can be routed back to its child.
 */
package tv.caldalin.smlexoplayer.source;

import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Provides a concatenated timeline.
 */
public final class ConcatenatedTimeline extends Timeline {
    /**
     * Counts are taken as given, not summed from the children, so the caller must make them match
     * the children's totals.
     */
    private final int windowCount;
    private final int periodCount;
    private final int childCount;
    private final List<Timeline> timelines;
    /**
     * Both lists are indexed by child and must be non-decreasing for the binary searches; an empty
     * child has the same first index as the child after it.
     */
    private final List<Integer> firstPeriodInChildIndices;
    private final List<Integer> firstWindowInChildIndices;
    private final List<Object> uids;
    /**
     * Maps each child uid to its position; if two children share a uid, the later position wins
     * because put overwrites.
     */
    private final HashMap<Object, Integer> childIndexByUid;

    /** Returns the uid of the child timeline in the concatenated timeline. */
    public static Object getChildTimelineUidFromConcatenatedUid(Object concatenatedUid) {
        // Casts without a check, so the argument must be a Pair such as getConcatenatedUid builds.
        return ((Pair<?, ?>) concatenatedUid).first;
    }

    /** Returns the uid of the child period in the concatenated timeline. */
    public static Object getChildPeriodUidFromConcatenatedUid(Object concatenatedUid) {
        return ((Pair<?, ?>) concatenatedUid).second;
    }

    /** Returns the concatenated uid for a period in a child timeline with the provided child uid. */
    public static Object getConcatenatedUid(Object childTimelineUid, Object childPeriodUid) {
        return Pair.create(childTimelineUid, childPeriodUid);
    }

    /**
     * Returns the concatenated uid as a string which contain the child timeline uid and the child period
     * uid.
     */
    public static String getUidString(Object uid) {
        // Produces text of the form "[childUid, childPeriodUid]" from each part's toString.
        return "["
                + getChildTimelineUidFromConcatenatedUid(uid)
                + ", "
                + getChildPeriodUidFromConcatenatedUid(uid)
                + "]";
    }

    /**
     * Sets up the concatenated timeline.
     *
     * @param timelines The child {@link Timeline timelines}.
     * @param uids The child uids.
     * @param firstPeriodInChildIndices The index of the first period of each child timeline.
     * @param firstWindowInChildIndices The index of the first window of each child timeline.
     */
    public ConcatenatedTimeline(
            int windowCount,
            int periodCount,
            List<Timeline> timelines,
            List<Object> uids,
            List<Integer> firstPeriodInChildIndices,
            List<Integer> firstWindowInChildIndices) {

        this.windowCount = windowCount;
        this.periodCount = periodCount;
        this.childCount = timelines.size();
        // The lists are wrapped as read-only views, not copied, so the caller must not change them
        // afterwards.
        this.firstPeriodInChildIndices = Collections.unmodifiableList(firstPeriodInChildIndices);
        this.firstWindowInChildIndices = Collections.unmodifiableList(firstWindowInChildIndices);
        this.timelines = Collections.unmodifiableList(timelines);
        this.uids = Collections.unmodifiableList(uids);

        childIndexByUid = new HashMap<>();

        for (int index = 0; index < uids.size(); index++) {
            childIndexByUid.put(uids.get(index), index);
        }
    }

    public Timeline getChildTimeline(Object childUid) {
        int index = getChildIndexByChildUid(childUid);
        // An unknown uid gives null; -1 is the same value as C.INDEX_UNSET.
        return index != -1 ? timelines.get(index) : null;
    }

    public Timeline getChildTimeline(int childIndex) {
        return getTimelineByChildIndex(childIndex);
    }

    public int getChildCount() {
        return childCount;
    }

    // Timeline APIs.

    @Override
    public int getWindowCount() {
        return windowCount;
    }

    /**
     * Ignores repeat and shuffle modes: the child is asked with repeat off and shuffle disabled,
     * and the last window never wraps to the first. Take first windows [0, 2, 2] and child sizes
     * 2, 0, 3. Window 1 is last in child 0, and child 1 is empty and skipped, so the result is 2 +
     * 0 = 2.
     */
    @Override
    public int getNextWindowIndex(
            int windowIndex, @Player.RepeatMode int repeatMode, boolean shuffleModeEnabled) {
        int childIndex = getChildIndexByWindowIndex(windowIndex);
        int firstWindowIndexInChild = getFirstWindowIndexByChildIndex(childIndex);
        int newIndexInChild =
                getTimelineByChildIndex(childIndex)
                        .getNextWindowIndex(windowIndex - firstWindowIndexInChild, 0, false);
        if (newIndexInChild != C.INDEX_UNSET) {
            return firstWindowIndexInChild + newIndexInChild;
        }

        int nextChildIndex = getNextChildIndex(childIndex);
        while (nextChildIndex != C.INDEX_UNSET && getTimelineByChildIndex(nextChildIndex).isEmpty()) {
            // Skip empty child timelines.
            nextChildIndex = getNextChildIndex(nextChildIndex);
        }
        if (nextChildIndex != C.INDEX_UNSET) {
            return getFirstWindowIndexByChildIndex(nextChildIndex)
                    + getTimelineByChildIndex(nextChildIndex).getFirstWindowIndex(false);
        }
        return C.INDEX_UNSET;
    }

    /**
     * Mirrors getNextWindowIndex backwards. When the child has no earlier window, the last window
     * of the nearest non-empty earlier child is returned, and window 0 gives C.INDEX_UNSET.
     */
    @Override
    public int getPreviousWindowIndex(
            int windowIndex, @Player.RepeatMode int repeatMode, boolean shuffleModeEnabled) {
        int childIndex = getChildIndexByWindowIndex(windowIndex);
        int firstWindowIndexInChild = getFirstWindowIndexByChildIndex(childIndex);
        int newIndexInChild =
                getTimelineByChildIndex(childIndex)
                        .getPreviousWindowIndex(windowIndex - firstWindowIndexInChild, 0, false);
        if (newIndexInChild != C.INDEX_UNSET) {
            return firstWindowIndexInChild + newIndexInChild;
        }

        int previousChildIndex = getPreviousChildIndex(childIndex);
        while (previousChildIndex != C.INDEX_UNSET
                && getTimelineByChildIndex(previousChildIndex).isEmpty()) {
            // Skip empty child timelines.
            previousChildIndex = getPreviousChildIndex(previousChildIndex);
        }
        if (previousChildIndex != C.INDEX_UNSET) {
            return getFirstWindowIndexByChildIndex(previousChildIndex)
                    + getTimelineByChildIndex(previousChildIndex).getLastWindowIndex(false);
        }
        return C.INDEX_UNSET;
    }

    @Override
    public int getLastWindowIndex(boolean shuffleModeEnabled) {
        // With no children the search below would index an empty list.
        if (childCount == 0) {
            return C.INDEX_UNSET;
        }
        // Searches back from the last child; if every child is empty the result is C.INDEX_UNSET.
        int lastChildIndex = childCount - 1;
        while (getTimelineByChildIndex(lastChildIndex).isEmpty()) {
            // Skip empty child timelines.
            lastChildIndex = getPreviousChildIndex(lastChildIndex);
            if (lastChildIndex == C.INDEX_UNSET) {
                return C.INDEX_UNSET;
            }
        }
        return getFirstWindowIndexByChildIndex(lastChildIndex)
                + getTimelineByChildIndex(lastChildIndex).getLastWindowIndex(false);
    }

    @Override
    public int getFirstWindowIndex(boolean shuffleModeEnabled) {
        if (childCount == 0) {
            return C.INDEX_UNSET;
        }
        int firstChildIndex = 0;
        while (getTimelineByChildIndex(firstChildIndex).isEmpty()) {
            // Skip empty child timelines.
            firstChildIndex = getNextChildIndex(firstChildIndex);
            if (firstChildIndex == C.INDEX_UNSET) {
                return C.INDEX_UNSET;
            }
        }
        return getFirstWindowIndexByChildIndex(firstChildIndex)
                + getTimelineByChildIndex(firstChildIndex).getFirstWindowIndex(false);
    }

    /**
     * The child fills in its own period indices, so they are shifted. For a child whose first
     * window is 3 and first period is 5, global window 4 is child window 1. A child
     * firstPeriodIndex of 2 then becomes 7.
     */
    @Override
    public final Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        int childIndex = getChildIndexByWindowIndex(windowIndex);
        int firstWindowIndexInChild = getFirstWindowIndexByChildIndex(childIndex);
        int firstPeriodIndexInChild = getFirstPeriodIndexByChildIndex(childIndex);
        getTimelineByChildIndex(childIndex)
                .getWindow(windowIndex - firstWindowIndexInChild, window, defaultPositionProjectionUs);
        window.firstPeriodIndex += firstPeriodIndexInChild;
        window.lastPeriodIndex += firstPeriodIndexInChild;
        return window;
    }

    /**
     * The uid must name a period of a known child. The child sets uid to its own period uid, so
     * the concatenated uid is restored after delegation.
     */
    @Override
    public final Period getPeriodByUid(Object periodUid, Period period) {
        Object childTimelineUid = getChildTimelineUidFromConcatenatedUid(periodUid);
        Object childPeriodUid = getChildPeriodUidFromConcatenatedUid(periodUid);
        int childIndex = getChildIndexByChildUid(childTimelineUid);
        int firstWindowIndexInChild = getFirstWindowIndexByChildIndex(childIndex);
        getTimelineByChildIndex(childIndex).getPeriodByUid(childPeriodUid, period);
        period.windowIndex += firstWindowIndexInChild;
        period.uid = periodUid;
        return period;
    }

    @Override
    public final Period getPeriod(int periodIndex, Period period, boolean setIds) {
        int childIndex = getChildIndexByPeriodIndex(periodIndex);
        int firstWindowIndexInChild = getFirstWindowIndexByChildIndex(childIndex);
        int firstPeriodIndexInChild = getFirstPeriodIndexByChildIndex(childIndex);
        getTimelineByChildIndex(childIndex)
                .getPeriod(periodIndex - firstPeriodIndexInChild, period, setIds);
        period.windowIndex += firstWindowIndexInChild;
        // Without setIds the uid stays as the child left it. With setIds the child period uid is
        // wrapped with the child uid, so getIndexOfPeriod can route it back.
        if (setIds) {
            period.uid =
                    getConcatenatedUid(
                            getChildUidByChildIndex(childIndex), period.uid);
        }
        return period;
    }

    @Override
    public final int getIndexOfPeriod(Object uid) {
        // Rejects uids that are not pairs before the casts below; an unknown child uid or child
        // period uid also yields C.INDEX_UNSET.
        if (!(uid instanceof Pair)) {
            return C.INDEX_UNSET;
        }
        Object childTimelineUid = getChildTimelineUidFromConcatenatedUid(uid);
        Object childPeriodUid = getChildPeriodUidFromConcatenatedUid(uid);
        int childIndex = getChildIndexByChildUid(childTimelineUid);
        if (childIndex == C.INDEX_UNSET) {
            return C.INDEX_UNSET;
        }
        int periodIndexInChild = getTimelineByChildIndex(childIndex).getIndexOfPeriod(childPeriodUid);
        return periodIndexInChild == C.INDEX_UNSET
                ? C.INDEX_UNSET
                : getFirstPeriodIndexByChildIndex(childIndex) + periodIndexInChild;
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        int childIndex = getChildIndexByPeriodIndex(periodIndex);
        int firstPeriodIndexInChild = getFirstPeriodIndexByChildIndex(childIndex);
        Object childPeriodUid =
                getTimelineByChildIndex(childIndex).getUidOfPeriod(periodIndex - firstPeriodIndexInChild);
        // Builds the same pair form that getPeriod produces when ids are requested.
        return getConcatenatedUid(getChildUidByChildIndex(childIndex), childPeriodUid);
    }

    @Override
    public int getPeriodCount() {
        return periodCount;
    }

    /**
     * Searching for periodIndex + 1 with inclusive false returns the last child whose first period
     * index is at most periodIndex. With first periods [0, 2, 2, 5], period 2 gives child 2, past
     * the empty child 1 that shares its start.
     */
    private int getChildIndexByPeriodIndex(int periodIndex) {
        return Util.binarySearchFloor(
                firstPeriodInChildIndices, periodIndex + 1, /* inclusive= */ false, /* stayInBounds= */ false);
    }

    /**
     * Same lookup over window indices: among children sharing a start index the last is chosen,
     * and only that one can hold windows.
     */
    private int getChildIndexByWindowIndex(int windowIndex) {
        return Util.binarySearchFloor(
                firstWindowInChildIndices, windowIndex + 1, /* inclusive= */ false, /* stayInBounds= */ false);
    }

    private int getChildIndexByChildUid(Object childUid) {
        Integer index = childIndexByUid.get(childUid);
        return index == null ? C.INDEX_UNSET : index;
    }

    private Timeline getTimelineByChildIndex(int childIndex) {
        return timelines.get(childIndex);
    }

    private int getFirstPeriodIndexByChildIndex(int childIndex) {
        return firstPeriodInChildIndices.get(childIndex);
    }

    private int getFirstWindowIndexByChildIndex(int childIndex) {
        return firstWindowInChildIndices.get(childIndex);
    }

    private Object getChildUidByChildIndex(int childIndex) {
        return uids.get(childIndex);
    }

    /**
     * Children never wrap around: the last child has no next and the first has no previous.
     */
    private int getNextChildIndex(int childIndex) {
        return childIndex < childCount - 1 ? childIndex + 1 : C.INDEX_UNSET;
    }

    private int getPreviousChildIndex(int childIndex) {
        return childIndex > 0 ? childIndex - 1 : C.INDEX_UNSET;
    }
}
