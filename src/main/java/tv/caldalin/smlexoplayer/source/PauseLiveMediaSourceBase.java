/*
 * A composite media source presents a live stream as one ConcatenatedTimeline. The timeline is
 * built from holders sorted by window start time, and fake timelines fill the gaps between holders
 * and up to the current clock time. Child sources are created lazily in createPeriod, the first
 * time a period is requested for a holder, and then prepared. When a child reports a timeline,
 * updateMediaSourceInternal maps the placeholder period uid to the real first period, places the
 * waiting period, and rebuilds and republishes the whole timeline. Holders whose periods are all
 * released are dropped at the next rebuild, and a Handler repeats rebuilds every five seconds
 * after a refresh that leaves no window dynamic.
 */
package tv.caldalin.smlexoplayer.source;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Timeline.Period;
import com.google.android.exoplayer2.Timeline.Window;
import com.google.android.exoplayer2.source.CompositeMediaSource;
import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.source.MaskingMediaPeriod;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import tv.caldalin.smlexoplayer.util.Clock;
import tv.caldalin.smlexoplayer.util.PlayerUtil;

import static com.google.android.exoplayer2.C.TIME_UNSET;
import static com.google.android.exoplayer2.C.msToUs;
import static com.google.android.exoplayer2.C.usToMs;
import static com.google.android.exoplayer2.util.Assertions.checkNotNull;
import static com.google.android.exoplayer2.util.Assertions.checkState;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static tv.caldalin.smlexoplayer.source.ConcatenatedTimeline.getChildPeriodUidFromConcatenatedUid;
import static tv.caldalin.smlexoplayer.source.ConcatenatedTimeline.getChildTimelineUidFromConcatenatedUid;
import static tv.caldalin.smlexoplayer.source.ConcatenatedTimeline.getUidString;

/**
 * Subclasses supply holders, child sources and the timeline hooks; the shared state here is only
 * touched from the thread that prepared the source, through Handler posts and source callbacks.
 */
abstract class PauseLiveMediaSourceBase extends CompositeMediaSource<PauseLiveMediaSourceBase.MediaSourceHolder> {
    /**
     * Gates the verbose logging in createPeriod, releasePeriod, cleanUpSources and notifyListener.
     */
    private static final Boolean DEBUG = false;

    private static final String TAG = "PauseLive";
    /**
     * Delay between timer-driven rebuilds, which extend the trailing fake timeline up to the
     * current time.
     */
    private static final int TIMELINE_UPDATE_INTERVAL_MS = 5000;

    /**
     * Called from setLiveEdgeAbsolutePositionMs, and only with a set value.
     */
    public interface Listener {
        void onLiveEdgePositionKnown(long liveEdgePositionMs);
    }

    /**
     * Per-child state: the child's current timeline, its lazily created source and the periods
     * handed out for it. The ordering is by window start time, which fixes the concatenation
     * order.
     */
    public static class MediaSourceHolder implements Comparable<MediaSourceHolder> {
        public final Object uid;
        /**
         * Replaced on every child refresh; its first window start decides where the holder sorts.
         */
        public DeferredTimeline timeline;
        public MediaSource mediaSource;
        /**
         * Periods created and not yet released; becoming empty after preparation starts marks the
         * holder as removed.
         */
        public List<MaskingMediaPeriod> activeMediaPeriods;
        private final Timeline.Window window;
        /**
         * Default position of the placeholder window when the source was created against a
         * placeholder timeline, otherwise TIME_UNSET.
         */
        public long defaultDummyPositionMs;
        /**
         * Absolute start of the requested period in the published timeline when the child source
         * was created: window start plus the period's offset in the window.
         */
        public long originalPeriodStartMs;
        public boolean hasStartedPreparing;
        public boolean isPrepared;
        public boolean isRemoved;

        public MediaSourceHolder(Object uid, DeferredTimeline timeline) {
            this.uid = uid;
            this.timeline = timeline;
            activeMediaPeriods = new ArrayList<>();
            window = new Timeline.Window();
        }

        @Override
        public int compareTo(@NonNull MediaSourceHolder other) {
            // Two holders without timelines compare equal only when they share the same uid
            // object; otherwise a missing timeline sorts first.
            if ((timeline == null) && (other.timeline == null) && (uid == other.uid)) {
                return 0;
            } else if (timeline == null) {
                return -1;
            } else if (other.timeline == null) {
                return 1;
            }

            // Example: start times of 1,000 ms and 2,000 ms give -1. Equal starts fall back to the
            // uid hash codes, and equal hashes give 0, which a TreeSet treats as the same element.
            int compare = Long.compare(getStartTimeMs(timeline), getStartTimeMs(other.timeline));
            if (compare == 0) {
                compare = Integer.compare(uid.hashCode(), other.uid.hashCode());
            }
            return compare;
        }

        private long getStartTimeMs(DeferredTimeline timeline) {
            // An empty timeline yields TIME_UNSET (Long.MIN_VALUE + 1), so empty holders sort
            // before all timed ones.
            return timeline.isEmpty() ? TIME_UNSET : timeline.getWindow(0, window).windowStartTimeMs;
        }
    }

    private final MediaItem mediaItem;
    /**
     * Ordered by MediaSourceHolder.compareTo, so iteration order is concatenation order.
     */
    private final Set<MediaSourceHolder> mediaSources;
    /**
     * Identity keys, because periods are looked up by the exact object handed to the player.
     */
    private final Map<MediaPeriod, MediaSourceHolder> mediaSourceByMediaPeriod;
    /**
     * Keyed by holder uid, which is the child-timeline part of every concatenated period uid.
     */
    private final Map<Object, MediaSourceHolder> mediaSourceByUid;
    private final Timeline.Window window;
    private final Timeline.Period period;

    private final Clock clock;
    private final Listener listener;
    private long liveEdgeAbsolutePositionMs;
    /**
     * Last published timeline; createPeriod resolves incoming period ids against it.
     */
    private ConcatenatedTimeline populatedTimeline;
    /**
     * True from prepare until the first child timeline arrives, and read by createPeriod to decide
     * whether to record defaultDummyPositionMs.
     */
    private boolean populatedTimelineIsDummy;
    /**
     * Created in prepareSourceInternal, so scheduling and cancelling need prepare to have run
     * first.
     */
    private Handler timelineUpdateHandler;

    protected PauseLiveMediaSourceBase(MediaItem mediaItem, Clock clock, Listener listener) {
        this.mediaItem = mediaItem;
        this.clock = clock;
        this.listener = listener;
        mediaSources = new TreeSet<>();
        mediaSourceByMediaPeriod = new IdentityHashMap<>();
        mediaSourceByUid = new HashMap<>();
        window = new Timeline.Window();
        period = new Timeline.Period();
        liveEdgeAbsolutePositionMs = TIME_UNSET;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);

        // Binds to the looper of the thread that prepares this source.
        timelineUpdateHandler = new Handler();

        long currentTimeMs = getCurrentTimeMs();
        // Placeholder timeline from epoch 0 to now, in microseconds. As a current timeline, its
        // default position is 30,000 µs before its end.
        DeferredTimeline timeline = createFakeTimeline(0, msToUs(currentTimeMs), true, period);
        // A fresh uid object with no child source; the source is made only when createPeriod asks
        // for this holder.
        MediaSourceHolder mediaSourceHolder = createMediaSourceHolder(new Object(), timeline);
        mediaSources.add(mediaSourceHolder);
        mediaSourceByUid.put(mediaSourceHolder.uid, mediaSourceHolder);
        populatedTimelineIsDummy = true;
        notifyListener(currentTimeMs);
    }

    @Override
    protected void onChildSourceInfoRefreshed(@NotNull MediaSourceHolder mediaSourceHolder,
                                              @NonNull MediaSource mediaSource, Timeline timeline) {
        // Swaps in the child's timeline and republishes the whole concatenated timeline.
        updateMediaSourceInternal(mediaSourceHolder, timeline);

        // Any pending rebuild is cancelled, and the timer restarts only when no holder has a
        // dynamic window; otherwise rebuilds follow child refreshes only.
        removeScheduledTimelineUpdate();
        if (!haveDynamicTimeline()) {
            scheduleTimelineUpdate();
        }
    }

    @Nullable
    @Override
    protected MediaPeriodId getMediaPeriodIdForChildMediaPeriodId(@NotNull MediaSourceHolder timelineuidObject,
                                                                  @NotNull MediaSource.MediaPeriodId periodId) {
        // A child event is mapped only when one of this holder's active periods has the same
        // window sequence number. Its real uid is turned back into the placeholder uid where
        // needed and prefixed with the holder uid; with no match, null is returned.
        for (int i = 0; i < timelineuidObject.activeMediaPeriods.size(); i++) {
            MaskingMediaPeriod activeMediaPeriod = timelineuidObject.activeMediaPeriods.get(i);
            if (activeMediaPeriod.id.windowSequenceNumber == periodId.windowSequenceNumber) {
                return periodId.copyWithPeriodUid(getPeriodUid(timelineuidObject, periodId.periodUid));
            }
        }
        return null;
    }

    @Override
    protected long getMediaTimeForChildMediaTime(@NotNull MediaSourceHolder timelineuidObject,
                                                 long childPosition) {
        return super.getMediaTimeForChildMediaTime(timelineuidObject, childPosition);
    }

    @Override
    public MediaPeriod createPeriod(@NonNull MediaSource.MediaPeriodId id, @NonNull Allocator allocator,
                                    long positionUs) {
        if (DEBUG) {
            Log.i(TAG, "Create period with uid " + getUidString(id.periodUid) + " and start position " +
                        PlayerUtil.printAbsTime(usToMs(positionUs)));
        }
        // The concatenated period uid carries the holder uid. An unknown holder, such as one made
        // for a gap-filling fake timeline, is created from the matching child of the published
        // timeline.
        Object timelineUid = getChildTimelineUidFromConcatenatedUid(id.periodUid);
        MediaSourceHolder mediaSourceHolder = mediaSourceByUid.get(timelineUid);
        if (mediaSourceHolder == null) {
            mediaSourceHolder = createMediaSourceHolder(timelineUid, (DeferredTimeline) populatedTimeline.getChildTimeline(timelineUid));
            mediaSources.add(mediaSourceHolder);
            mediaSourceByUid.put(mediaSourceHolder.uid, mediaSourceHolder);
        }

        // A new period on a holder clears its removal mark, so cleanUpSources keeps it.
        mediaSourceHolder.isRemoved = false;
        // Only the first period of a holder creates the child source. Example: a window start of
        // 1,000,000 ms and a period offset of 0 give originalPeriodStartMs 1,000,000.
        if (mediaSourceHolder.mediaSource == null) {
            populatedTimeline.getPeriodByUid(id.periodUid, period);
            populatedTimeline.getWindow(period.windowIndex, window);
            mediaSourceHolder.originalPeriodStartMs = window.windowStartTimeMs + period.getPositionInWindowMs();
            mediaSourceHolder.defaultDummyPositionMs = populatedTimelineIsDummy ?
                    window.getDefaultPositionMs() : TIME_UNSET;

            mediaSourceHolder.mediaSource = createMediaSource(mediaSourceHolder,
                    mediaSourceHolder.originalPeriodStartMs, usToMs(positionUs));
        }

        MaskingMediaPeriod mediaPeriod = createMediaPeriod(mediaSourceHolder.mediaSource, id, allocator, positionUs);
        mediaSourceByMediaPeriod.put(mediaPeriod, mediaSourceHolder);
        mediaSourceHolder.activeMediaPeriods.add(mediaPeriod);

        // The first period starts child preparation, and the period stays masked until
        // updateMediaSourceInternal. Later periods on a prepared holder create the real child
        // period at once. While preparation is pending nothing is created, and
        // updateMediaSourceInternal accepts at most one waiting period.
        if (!mediaSourceHolder.hasStartedPreparing) {
            mediaSourceHolder.hasStartedPreparing = true;
            prepareChildSource(mediaSourceHolder, mediaSourceHolder.mediaSource);
        } else if (mediaSourceHolder.isPrepared) {
            mediaPeriod.createPeriod(id.copyWithPeriodUid(getChildPeriodUid(mediaSourceHolder, id.periodUid)));
        }

        return mediaPeriod;
    }

    @Override
    public void releasePeriod(@NonNull MediaPeriod mediaPeriod) {
        if (DEBUG) {
            Log.v(TAG, "release period with uid " + getUidString(((MaskingMediaPeriod)mediaPeriod).id.periodUid));
        }

        // Throws for a period not created here or already released.
        MediaSourceHolder mediaSourceHolder = checkNotNull(mediaSourceByMediaPeriod.remove(mediaPeriod));
        ((MaskingMediaPeriod)mediaPeriod).releasePeriod();
        mediaSourceHolder.activeMediaPeriods.remove(mediaPeriod);

        // Marking is deferred: the child source is released at the next rebuild in cleanUpSources,
        // and only if no new period has cleared the mark by then.
        if (mediaSourceHolder.hasStartedPreparing && mediaSourceHolder.activeMediaPeriods.isEmpty()) {
            mediaSourceHolder.isRemoved = true;
        }
    }

    @Override
    public void releaseSourceInternal() {
        // CompositeMediaSource releases the prepared child sources; the holder set and uid map are
        // then emptied and the timer stopped.
        super.releaseSourceInternal();
        mediaSources.clear();
        mediaSourceByUid.clear();
        removeScheduledTimelineUpdate();
    }

    /**
     * Gets the current time in milliseconds from the player clock.
     *
     * @return The current time in milliseconds.
     */
    protected final long getCurrentTimeMs() {
        return clock.getCurrentTimeMs();
    }

    protected long getLiveEdgeAbsolutePositionMs() {
        return liveEdgeAbsolutePositionMs;
    }

    protected void setLiveEdgeAbsolutePositionMs(long liveEdgeAbsolutePositionMs) {
        // TIME_UNSET is stored without notifying the listener.
        this.liveEdgeAbsolutePositionMs = liveEdgeAbsolutePositionMs;
        if (liveEdgeAbsolutePositionMs != TIME_UNSET) {
            if (listener != null) {
                listener.onLiveEdgePositionKnown(liveEdgeAbsolutePositionMs);
            }
        }
    }

    /**
     * Subclasses may override to supply their own masking period; the source is attached before
     * the period is returned.
     */
    protected MaskingMediaPeriod createMediaPeriod(MediaSource mediaSource, MediaPeriodId id,
                                                   Allocator allocator, long startPosition) {
        MaskingMediaPeriod mediaPeriod = new MaskingMediaPeriod(id, allocator, startPosition, true);
        mediaPeriod.setMediaSource(mediaSource);
        return mediaPeriod;
    }

    /**
     * Inverse of getPeriodUid: the placeholder uid maps back to the real child period uid recorded
     * as replacedId, and other uids pass through.
     */
    private static Object getChildPeriodUid(MediaSourceHolder timelineUidObject, Object periodUid) {
        Object childPeriodUid = getChildPeriodUidFromConcatenatedUid(periodUid);
        return childPeriodUid.equals(DeferredTimeline.DUMMY_ID) ? timelineUidObject.timeline.replacedId : childPeriodUid;
    }

    /**
     * A real child uid equal to replacedId is exposed as DUMMY_ID, so the uid the player already
     * holds stays valid after the real timeline arrives.
     */
    private static Object getPeriodUid(MediaSourceHolder timelineUidObject, Object childPeriodUid) {
        Object periodUid = timelineUidObject.timeline.replacedId.equals(childPeriodUid) ? DeferredTimeline.DUMMY_ID : childPeriodUid;
        return ConcatenatedTimeline.getConcatenatedUid(timelineUidObject.uid, periodUid);
    }

    private void updateMediaSourceInternal(@NonNull MediaSourceHolder timelineuidObject, @NonNull Timeline timeline) {
        DeferredTimeline oldMediaSourceTimeline = timelineuidObject.timeline;
        // Identity check: the same child timeline instance means nothing has changed.
        if (oldMediaSourceTimeline.getTimeline() == timeline) {
            return;
        }

        // Removed before the timeline changes and re-added after, because the TreeSet locates
        // holders by an order that depends on the timeline.
        mediaSources.remove(timelineuidObject);

        if (timelineuidObject.isPrepared) {
            // Later refreshes keep the original replacedId and let the subclass merge the old
            // wrapped timeline with the new one.
            timelineuidObject.timeline = oldMediaSourceTimeline.cloneWithUpdatedTimeline(cloneWrappedTimeline(oldMediaSourceTimeline.getTimeline(), timeline));
        } else if (timeline.isEmpty()) {
            // An empty first timeline uses DUMMY_ID itself as replacedId, so no real period is
            // renamed.
            timelineuidObject.timeline = DeferredTimeline.createWithRealTimeline(wrapTimeline(timeline), DeferredTimeline.DUMMY_ID);
        } else {
            // First real timeline: at most one masked period can be waiting.
            checkState(timelineuidObject.activeMediaPeriods.size() <= 1);
            MaskingMediaPeriod firstInstance = timelineuidObject.activeMediaPeriods.isEmpty() ? null : timelineuidObject.activeMediaPeriods.get(0);
            Timeline.Window newWindow = timeline.getWindow(timeline.getFirstWindowIndex(false), new Timeline.Window());
            // The new window's default position is the fallback start for the waiting period.
            long newWindowDefaultStartPositionUs = newWindow.getDefaultPositionUs();
            long newFirstPeriodPositionUs = newWindowDefaultStartPositionUs;

            if (firstInstance != null) {
                onPeriodManifestAvailable(timelineuidObject, timeline);
                long periodPositionUs = firstInstance.getPreparePositionUs();
                // On a dynamic window, a prepare position within 10 s of the placeholder default
                // counts as no explicit seek, so the new default position is used.
                if (newWindow.isDynamic && shouldIgnoreDummyPreparePosition(timelineuidObject, periodPositionUs)) {
                    newFirstPeriodPositionUs = newWindowDefaultStartPositionUs;
                } else {
                    // Translates the absolute position. Example: originalPeriodStartMs 1,000,000,
                    // a prepare position of 5,000,000 µs and a window start of 990,000 ms give
                    // 15,000,000 µs into the new window.
                    long timelineStartMs = newWindow.windowStartTimeMs != TIME_UNSET ?
                            newWindow.windowStartTimeMs : getTimelineStartMs(timelineuidObject);
                    long positionInNewWindowUs = msToUs(timelineuidObject.originalPeriodStartMs) +
                            periodPositionUs - msToUs(timelineStartMs);

                    // If the subclass forbids it, the start is clamped to the default position:
                    // min(15 s, 10 s) gives 10 s.
                    if (!isPastDefaultPositionAllowed(newWindow.isDynamic, timelineuidObject)) {
                        newFirstPeriodPositionUs = min(positionInNewWindowUs, newWindowDefaultStartPositionUs);
                    } else {
                        newFirstPeriodPositionUs = positionInNewWindowUs;
                    }
                }
            }

            // Resolves the window position to the containing period's uid and the position inside
            // that period.
            Pair<Object, Long> defaultInstance = timeline.getPeriodPosition(newWindow, new Timeline.Period(), 0, newFirstPeriodPositionUs);
            Object periodUid = defaultInstance.first;
            long periodPositionUs = defaultInstance.second;
            // That period's uid becomes replacedId, so it is exposed under the placeholder uid.
            timelineuidObject.timeline = DeferredTimeline.createWithRealTimeline(wrapTimeline(timeline, timelineuidObject,
                    newFirstPeriodPositionUs), periodUid);
            if (firstInstance != null) {
                // The waiting period takes the corrected position and creates the real child
                // period under the real uid.
                firstInstance.overridePreparePositionUs(periodPositionUs);
                MediaPeriodId newMediaPeriodId = firstInstance.id.copyWithPeriodUid(getChildPeriodUid(timelineuidObject, firstInstance.id.periodUid));
                firstInstance.createPeriod(newMediaPeriodId);
            }
        }

        mediaSources.add(timelineuidObject);
        // Later refreshes take the merge branch above, and placeholder state ends for the whole
        // source.
        timelineuidObject.isPrepared = true;
        populatedTimelineIsDummy = false;
        notifyListener();
    }

    private void cleanUpSources() {
        // The iterator's remove is used so entries can be dropped during iteration.
        Iterator<MediaSourceHolder> iterator = mediaSources.iterator();
        while (iterator.hasNext()) {
            MediaSourceHolder mediaSource = iterator.next();
            if (mediaSource.isRemoved) {
                if (DEBUG) Log.i(TAG, "remove media source with uid: " + mediaSource.uid);
                // Releases the child through CompositeMediaSource and forgets the uid so it cannot
                // be looked up again.
                releaseChildSource(mediaSource);
                mediaSourceByUid.remove(mediaSource.uid);
                iterator.remove();
            }
        }
    }

    /**
     * Each rebuild first drops removed holders, then concatenates the rest with fake gaps at the
     * given time.
     */
    private void notifyListener(long currentTimeMs) {
        cleanUpSources();

        // With no holders left the timer is stopped; the rebuild still publishes a timeline of
        // fake fill up to now.
        if (mediaSources.isEmpty()) {
            removeScheduledTimelineUpdate();
        }

        populatedTimeline = createPauseLiveTimelineWithHolders(mediaSources, currentTimeMs);
        if (DEBUG) {
            Log.v(TAG, "timeline { periods {");
            for (int i = 0; i < populatedTimeline.getPeriodCount(); i++) {
                populatedTimeline.getPeriod(i, period, true);
                Log.v(TAG, "\t" + getUidString(period.uid) + " id: " + period.id + ", pos: " + period.getPositionInWindowMs() +
                        ", dur: " + period.getDurationMs());
            }
            Log.v(TAG, "}");
            Log.v(TAG, "windows {");
            for (int i = 0; i < populatedTimeline.getWindowCount(); i++) {
                populatedTimeline.getWindow(i, window);
                Log.v(TAG, "\t[" + i + "] pos: " + window.windowStartTimeMs + ", dur: " +
                        window.getDurationMs() + ", def: " + window.getDefaultPositionMs() + ", dyn: " + window.isDynamic);
            }
            Log.v(TAG, "} }");
        }
        // Publishes the rebuilt timeline to the player.
        refreshSourceInfo(populatedTimeline);
    }

    private void notifyListener() {
        notifyListener(getCurrentTimeMs());
    }

    private void scheduleTimelineUpdate() {
        // The callback re-posts itself after each rebuild for as long as holders remain.
        timelineUpdateHandler.postDelayed(() -> {
            notifyListener();

            if (!mediaSources.isEmpty()) {
                scheduleTimelineUpdate();
            }
        }, TIMELINE_UPDATE_INTERVAL_MS);
    }

    private void removeScheduledTimelineUpdate() {
        // A null token removes every pending callback and message on this handler.
        timelineUpdateHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans every window of every holder.
     */
    private boolean haveDynamicTimeline() {
        for (MediaSourceHolder msHolder : mediaSources) {
            for (int i = 0; i < msHolder.timeline.getWindowCount(); i++) {
                msHolder.timeline.getWindow(i, window);
                if (window.isDynamic) {
                    return true;
                }
            }
        }

        return false;
    }

    private Timeline wrapTimeline(Timeline timeline) {
        // No holder and a TIME_UNSET position are passed to the subclass hook.
        return wrapTimeline(timeline, null, TIME_UNSET);
    }

    private ConcatenatedTimeline createPauseLiveTimelineWithHolders(Collection<MediaSourceHolder> mediaSourceHolders,
                                                                    long currentTimeMs) {
        TimelineBuilder builder = new TimelineBuilder(msToUs(currentTimeMs));
        // Holders are added in TreeSet order, that is by start time.
        for (MediaSourceHolder mediaSourceHolder : mediaSourceHolders) {
            builder.addTimeline(mediaSourceHolder.timeline, mediaSourceHolder.uid);
        }
        return builder.build();
    }

    /**
     * Accumulates child timelines together with their uids and first period and window offsets,
     * inserting fake timelines for any gap in time.
     */
    private final class TimelineBuilder {
        private final long currentTimeUs;

        private final Window window;
        private final Period period;

        private int windowCount;
        private int periodCount;
        private final List<Timeline> timelines;
        private final List<Object> uids;
        private final List<Integer> firstPeriodInChildIndices;
        private final List<Integer> firstWindowInChildIndices;

        /**
         * Starts at 0, so a first holder starting later is preceded by a fake timeline from epoch
         * 0.
         */
        private long lastTimelineEndUs;

        public TimelineBuilder(long currentTimeUs) {
            this.currentTimeUs = currentTimeUs;

            window = new Window();
            period = new Period();

            windowCount = 0;
            periodCount = 0;
            timelines = new ArrayList<>();
            uids = new ArrayList<>();
            firstPeriodInChildIndices = new ArrayList<>();
            firstWindowInChildIndices = new ArrayList<>();

            lastTimelineEndUs = 0;
        }

        public TimelineBuilder addTimeline(Timeline timeline, @NonNull Object uid) {
            // Example: previous end 100 s and start 130 s insert a fake 100–130 s timeline. An
            // empty timeline starts at TIME_UNSET, which is never greater, so it gets no gap.
            long startUs = getTimelineStartUs(timeline, window);
            // Fill the gap before this timeline with a fake one.
            if (lastTimelineEndUs < startUs) {
                addTimelineInt(createFakeTimeline(lastTimelineEndUs, startUs, false, period), new Object());
            }

            addTimelineInt(timeline, uid);
            // An empty timeline has no end, so the previous end stays.
            if (!timeline.isEmpty()) {
                lastTimelineEndUs = getTimelineEndUs(timeline, window);
            }

            return this;
        }

        public ConcatenatedTimeline build() {
            // Extends the result to now. Example: an end of 1,000 s and a current time of 1,005 s
            // add a 5 s fake timeline whose default position is 0.
            if (lastTimelineEndUs < currentTimeUs) {
                addTimelineInt(createFakeTimeline(lastTimelineEndUs, currentTimeUs, false, period), new Object());
                lastTimelineEndUs = currentTimeUs;
            }
            return new ConcatenatedTimeline(windowCount, periodCount, timelines, uids, firstPeriodInChildIndices,
                    firstWindowInChildIndices);
        }

        /**
         * Offsets are recorded before the counts grow. Example: children with 1 and 2 periods get
         * first-period offsets 0 and 1, for a total of 3.
         */
        private void addTimelineInt(Timeline timeline, Object uid) {
            timelines.add(timeline);
            firstPeriodInChildIndices.add(periodCount);
            firstWindowInChildIndices.add(windowCount);
            uids.add(uid);

            periodCount += timeline.getPeriodCount();
            windowCount += timeline.getWindowCount();
        }

        private long getTimelineStartUs(Timeline timeline, Window window) {
            return timeline.getWindowCount() > 0 ?
                    msToUs(timeline.getWindow(0, window).windowStartTimeMs) : TIME_UNSET;
        }

        private long getTimelineEndUs(Timeline timeline, Window window) {
            if (timeline.getWindowCount() <= 0) {
                return TIME_UNSET;
            }

            // Treats the windows as back to back. Example: a start of 10 s and windows of 4 s and
            // 6 s end at 20 s.
            long param = getTimelineStartUs(timeline, window) + window.getDurationUs();
            for (int i = 1; i < timeline.getWindowCount(); i++) {
                param += timeline.getWindow(i, window).getDurationUs();
            }

            return param;
        }
    }

    protected abstract MediaSourceHolder createMediaSourceHolder(Object mediaSourceUid,
                                                                 DeferredTimeline timeline);

    /**
     * Example: a placeholder default of 1,000,000 ms and a prepare position of 1,004,000,000 µs
     * (1,004,000 ms) differ by 4 s, which is under the 10 s limit, so the position is ignored.
     */
    private boolean shouldIgnoreDummyPreparePosition(MediaSourceHolder mediaSourceHolder, long periodPositionUs)
    {
        return mediaSourceHolder.defaultDummyPositionMs != C.TIME_UNSET &&
                Math.abs(mediaSourceHolder.defaultDummyPositionMs - C.usToMs(periodPositionUs)) < 10 * 1000; // 10 seconds
    }

    private DeferredTimeline createFakeTimeline(long startPositionUs, long endPositionUs,
                                                boolean current, Period period) {
        // A current timeline defaults to 30,000 µs before its end, never below 0; gap fillers
        // default to 0. The first fake period's uid becomes replacedId, so it appears as DUMMY_ID.
        long durationUs = endPositionUs - startPositionUs;
        long defaultPositionUs = current ? max(0, durationUs - 30000) : 0;
        Timeline fakeTimeline = new FakeTimeline(startPositionUs, durationUs, defaultPositionUs, mediaItem);
        DeferredTimeline timeline = DeferredTimeline.createWithRealTimeline(wrapTimeline(fakeTimeline),
                                                                            fakeTimeline.getPeriod(0, period, true).uid);
        return timeline;
    }

    /**
     * Fallback window start for positioning when the child window has none; TIME_UNSET unless
     * overridden.
     */
    protected long getTimelineStartMs(MediaSourceHolder mediaSourceHolderWithTimeline) {
        return TIME_UNSET;
    }

    /**
     * Called once for the waiting period, before its start position is computed.
     */
    protected void onPeriodManifestAvailable(MediaSourceHolder mediaSourceHolderWithTimeline,
                                             Timeline timeline) {
        // Do nothing.
    }

    protected abstract MediaSource createMediaSource(MediaSourceHolder mediaSourceHolder,
                                                     long mediaSourceStartMs,
                                                     long playbackPositionMs);

    /**
     * False makes a waiting period start no later than the new window's default position.
     */
    protected boolean isPastDefaultPositionAllowed(boolean isDynamic, @NonNull MediaSourceHolder msHolder) {
        return true;
    }

    /**
     * Hook to wrap a child timeline; the holder and position are given only for the first real
     * timeline.
     */
    protected Timeline wrapTimeline(Timeline timeline,
                                    MediaSourceHolder mediaSourceHolderWithTimeline,
                                    long positionInWindowUs) {
        return timeline;
    }

    /**
     * Hook applied on later refreshes of a prepared holder.
     */
    protected Timeline cloneWrappedTimeline(Timeline oldWrappedTimeline,
                                            Timeline newTimeline) {
        return newTimeline;
    }

    @Override
    protected int getWindowIndexForChildWindowIndex(
            @NotNull MediaSourceHolder timelineuidObject, int childWindowIndex) {
        // Child window indices are passed through unchanged.
        return childWindowIndex;
    }

    /**
     * Timeline that exposes the period with uid {@code replacedId} under a fixed dummy uid.
     */
    public static final class DeferredTimeline extends ForwardingTimeline {
        /**
         * Uid of the real child period that is exposed as DUMMY_ID.
         */
        private final Object replacedId;

        public static DeferredTimeline createWithRealTimeline(Timeline timeline, Object replacedId) {
            return new DeferredTimeline(timeline, replacedId);
        }

        /**
         * Shared by every DeferredTimeline; concatenation with the holder uid keeps the
         * placeholder periods of different holders distinct.
         */
        private static final Object DUMMY_ID = new Object();

        private DeferredTimeline(Timeline timeline, Object replacedId) {
            super(timeline);
            this.replacedId = replacedId;
        }

        public DeferredTimeline cloneWithUpdatedTimeline(Timeline timeline) {
            return new DeferredTimeline(timeline, replacedId);
        }

        public Timeline getTimeline() {
            return timeline;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period, boolean setIds) {
            // The uid is rewritten only when the delegate's uid equals replacedId.
            timeline.getPeriod(periodIndex, period, setIds);
            if (Util.areEqual(period.uid, replacedId)) {
                period.uid = DUMMY_ID;
            }

            return period;
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            // The placeholder uid is looked up as the real period it stands for.
            return timeline.getIndexOfPeriod(DUMMY_ID.equals(uid) ? replacedId : uid);
        }

        @Override
        public Object getUidOfPeriod(int periodIndex) {
            Object uid = timeline.getUidOfPeriod(periodIndex);
            return Util.areEqual(uid, replacedId) ? DUMMY_ID : uid;
        }
    }
}
