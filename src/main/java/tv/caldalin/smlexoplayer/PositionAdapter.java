/*
 * Maps between ExoPlayer Timeline positions, given as a window index plus a millisecond offset
 * inside that window, and one continuous millisecond scale across all windows. The absolute scale
 * starts at the first window's windowStartTimeMs when that is set and non-negative. It then adds
 * the durations of earlier windows, less any overlap where a window starts before the previous one
 * ended. On live timelines the non-absolute methods measure from the clock's current time instead,
 * so positions behind now come out negative. Report methods go from timeline to scale, and request
 * methods go back to a window index and offset; all of them reuse the one Window field as scratch
 * and read time from the replaceable clock.
 */
package tv.caldalin.smlexoplayer;

import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Timeline.Window;

import tv.caldalin.smlexoplayer.util.Clock;
import tv.caldalin.smlexoplayer.util.PlayerUtil;

@SuppressWarnings("SpellCheckingInspection")
final class PositionAdapter {
    private static final String TAG = "PositionAdapter";
    @SuppressWarnings("FieldCanBeLocal")
    private final static Pair<Integer, Long> DEFAULT_POSITION = new Pair<>(0, C.TIME_UNSET);

    /**
     * Scratch object refilled by each getWindow call; its contents hold only until the next call.
     */
    private final Timeline.Window window;
    private Clock clock;

    public PositionAdapter() {
        this.window = new Timeline.Window();
        this.clock = Clock.DEFAULT;
    }

    /**
     * A null argument falls back to Clock.DEFAULT, so the clock field is never null.
     */
    public void updateClock(Clock clock) {
        if (clock == null)
            clock = Clock.DEFAULT;
        this.clock = clock;
    }

    /**
     * Reads only the first window's start time, using 0 when that is unset or negative. On live
     * timelines it returns that start minus now: a window starting at 1,000,000 read at 1,060,000
     * gives -60,000.
     */
    public long reportMediaStartTime(Timeline timeline) {
        if (timeline.isEmpty()) {
            return 0;
        }

        long windowStartTimeMs = 0;
        timeline.getWindow(timeline.getFirstWindowIndex(false), window);
        if (hasStartTime(window)) {
            windowStartTimeMs = window.windowStartTimeMs;
        }
        if (isLive(timeline))
            return windowStartTimeMs - clock.getCurrentTimeMs();
        return windowStartTimeMs;
    }

    /**
     * Same start time as reportMediaStartTime, but never shifted by the clock.
     */
    public long reportMediaStartTimeAbsolute(Timeline timeline) {
        if (timeline.isEmpty()) {
            return 0;
        }

        long windowStartTimeMs = 0;
        timeline.getWindow(timeline.getFirstWindowIndex(false), window);
        if (hasStartTime(window)) {
            windowStartTimeMs = window.windowStartTimeMs;
        }
        return windowStartTimeMs;
    }

    /**
     * Adds up every window whose duration is known and skips the rest, trimming overlap against
     * the end of the last window that had a start time. Windows starting at 0 and at 8,000, each
     * 10,000 long, overlap by 2,000, so the total is 18,000, not 20,000.
     */
    public long reportDuration(Timeline timeline) {
        if (timeline.isEmpty()) {
            return 0;
        }

        long duration = 0, windowStartTimeMs = 0;
        for (int i = 0; i < timeline.getWindowCount(); i++) {
            timeline.getWindow(i, window);
            long windowDuration = window.getDurationMs();
            if (windowDuration == C.TIME_UNSET)
                continue;
            if (hasStartTime(window)) {
                if (window.windowStartTimeMs < windowStartTimeMs)
                    windowDuration += window.windowStartTimeMs - windowStartTimeMs;
                windowStartTimeMs = window.windowStartTimeMs + window.getDurationMs();
            }
            duration += windowDuration;
        }
        return duration;
    }

    /**
     * Live timelines go through the clock-relative path and others through the absolute one. An
     * empty timeline returns the input unchanged.
     */
    public long reportPosition(Timeline timeline, int windowIndex, long position) {
        if (timeline.isEmpty())
            return position;
        if (isLive(timeline))
            return reportLivePositionRelative(timeline, windowIndex, position);
        return reportAnyPositionAbsolute(timeline, windowIndex, position);
    }

    public long reportPositionAbsolute(Timeline timeline, int windowIndex, long position) {
        if (!timeline.isEmpty())
            return reportAnyPositionAbsolute(timeline, windowIndex, position);
        return position;
    }

    public Pair<Integer, Long> requestPosition(Timeline timeline, long position) {
        if (timeline.isEmpty())
            return DEFAULT_POSITION;
        if (isLive(timeline))
            return requestLivePositionRelative(timeline, position);
        return requestAnyPositionAbsolute(timeline, position);
    }

    public Pair<Integer, Long> requestPositionAbsolute(Timeline timeline, long position) {
        if (timeline.isEmpty())
            return DEFAULT_POSITION;
        return requestAnyPositionAbsolute(timeline, position);
    }

    /**
     * Only live timelines shift: at a clock of 1,000,000, an input of 970,000 becomes -30,000.
     */
    public long convertAbsolutePositionToRelative(Timeline timeline, long position) {
        if (timeline.isEmpty() || !isLive(timeline))
            return position;
        return position - clock.getCurrentTimeMs();
    }

    /**
     * Positive values count as already absolute, and zero passes unchanged unless the timeline is
     * live. Any negative value, or zero on a live timeline, gets now added: -30,000 at a clock of
     * 1,000,000 becomes 970,000.
     */
    public long convertRelativePositionToAbsolute(Timeline timeline, long position) {
        if (position > 0)
            return position;
        if (position == 0 && (timeline.isEmpty() || !isLive(timeline)))
            return position;
        return (position + clock.getCurrentTimeMs());
    }

    private boolean isLive(Timeline timeline) {
        return PlayerUtil.isLive(timeline, window);
    }

    /**
     * Adds the durations of windows from windowIndex up to but not including the last one,
     * trimming overlaps. The result is the last window's start time minus that sum, plus position,
     * minus now. With one window starting at 1,000,000, position 50,000 and now 1,060,000, the
     * result is -10,000. If the last window has no start time, position is returned as is.
     */
    private long reportLivePositionRelative(Timeline timeline, int windowIndex, long position) {
        int lastWindowIndex = timeline.getLastWindowIndex(false);
        long currentTimeMs = clock.getCurrentTimeMs();
        timeline.getWindow(windowIndex, window);
        long livePlaybackPositionMs = 0, windowStartTimeMs = 0;
        // A position well past the window's end is taken as belonging to the previous window
        if (windowIndex > 0 && position > window.getDurationMs() + 3000) {
            --windowIndex;
        }
        // An unknown duration stops the sum early, keeping the windows counted so far.
        while (windowIndex < lastWindowIndex) {
            timeline.getWindow(windowIndex, window);
            long windowDuration = window.getDurationMs();
            if (windowDuration == C.TIME_UNSET) {
                Log.w(TAG, "window " + windowIndex +
                                "'s duration is unknown. Position may be wrong");
                break;
            }
            if (window.windowStartTimeMs != C.TIME_UNSET) {
                if (window.windowStartTimeMs < windowStartTimeMs)
                    windowDuration -= windowStartTimeMs - window.windowStartTimeMs;
                windowStartTimeMs = window.windowStartTimeMs + window.getDurationMs();
            }
            livePlaybackPositionMs += windowDuration;
            ++windowIndex;
        }
        // w is the same object as window, now refilled with the last window.
        Window w = timeline.getWindow(lastWindowIndex, window);
        if (w.windowStartTimeMs != C.TIME_UNSET)
            return (w.windowStartTimeMs - livePlaybackPositionMs + position - currentTimeMs);
        else
            return position;
    }

    /**
     * For a TIME_UNSET position, returns the window's start time plus its default position
     * converted from microseconds, each taken as 0 when unset. Otherwise it starts from window 0's
     * start time and adds the durations of the windows before windowIndex, less overlaps. It pulls
     * back if the target window itself starts before the previous end, then adds position.
     */
    private long reportAnyPositionAbsolute(Timeline timeline, int windowIndex, long position) {
        if (position == C.TIME_UNSET) {
            timeline.getWindow(windowIndex, window);
            long windowStartTimeMs = 0, periodPositionUs = 0;
            if (hasStartTime(window))
                windowStartTimeMs = window.windowStartTimeMs;
            if (window.defaultPositionUs != C.TIME_UNSET)
                periodPositionUs = C.usToMs(window.defaultPositionUs);
            return windowStartTimeMs + periodPositionUs;
        }
        // The overshoot check uses the duration of the window at windowIndex.
        timeline.getWindow(windowIndex, window);
        if (windowIndex > 0 && position > window.getDurationMs() + 3000) {
            --windowIndex;
        }
        // Example: window 0 starts at 5,000 and lasts 10,000, and window 1 starts at 15,000.
        // windowIndex 1 with position 2,000 sums to 15,000 and returns 17,000.
        timeline.getWindow(0, window);
        long absolutePosition = 0, previousEndTimeMs = 0;
        if (hasStartTime(window))
            previousEndTimeMs = absolutePosition = window.windowStartTimeMs;
        for (int i = 0; i < windowIndex; ++i) {
            timeline.getWindow(i, window);
            long windowDuration = window.getDurationMs();
            if (windowDuration == C.TIME_UNSET) {
                Log.w(TAG, "window " + i +
                                " duration is unknown. Position may be wrong");
                break;
            }
            if (hasStartTime(window)) {
                if (window.windowStartTimeMs < previousEndTimeMs)
                    windowDuration -= previousEndTimeMs - window.windowStartTimeMs;
                // previousEndTimeMs is reset to this window's start before the trimmed duration is
                // added, so it tracks the running end time.
                previousEndTimeMs = window.windowStartTimeMs;
            }
            previousEndTimeMs += windowDuration;
            absolutePosition += windowDuration;
        }
        timeline.getWindow(windowIndex, window);
        if (hasStartTime(window) && window.windowStartTimeMs < previousEndTimeMs)
            absolutePosition -= previousEndTimeMs - window.windowStartTimeMs;
        return absolutePosition + position;
    }

    /**
     * Turns a clock-relative request into a window and offset. Adding now minus the last window's
     * start gives the offset inside the last window: start 1,000,000, now 1,060,000 and position
     * -10,000 give 50,000. A non-negative offset within the window's duration, or within now when
     * the duration is unknown, is returned for the last window. Anything beyond that gives the
     * last window with TIME_UNSET.
     */
    private Pair<Integer, Long> requestLivePositionRelative(Timeline timeline, long position) {
        int lastWindowIndex = timeline.getLastWindowIndex(false);
        long currentTimeMs = clock.getCurrentTimeMs();
        Window w = timeline.getWindow(lastWindowIndex, window);
        long livePlaybackPositionMs, requestedPositionMs;
        int windowIndex;
        livePlaybackPositionMs = position + (currentTimeMs - w.windowStartTimeMs);
        if (livePlaybackPositionMs >= 0) {
            windowIndex = lastWindowIndex;
            requestedPositionMs = livePlaybackPositionMs;
            long duration = w.getDurationMs();
            if ((duration != C.TIME_UNSET &&
                    requestedPositionMs <= duration) ||
                    (duration == C.TIME_UNSET &&
                    requestedPositionMs <= currentTimeMs)) {
                return new Pair<>(windowIndex, requestedPositionMs);
            }
            else {
                return new Pair<>(lastWindowIndex, C.TIME_UNSET);
            }
        }
        // A negative offset lies in earlier windows, so walk backwards adding each duration until
        // the offset turns non-negative. Running out of windows, or meeting an unknown duration,
        // yields window 0 with TIME_UNSET.
        int i = lastWindowIndex;
        --i;
        while (i >= 0) {
            long duration;
            timeline.getWindow(i, window);
            duration = window.getDurationMs();
            if (duration == C.TIME_UNSET) {
                Log.w(TAG, "window " + i +
                                "'s duration is unknown. Position may be wrong");
                break;
            }
            livePlaybackPositionMs += duration;
            if (livePlaybackPositionMs >= 0) {
                break;
            }
            --i;
        }
        if (livePlaybackPositionMs >= 0) {
            requestedPositionMs = livePlaybackPositionMs;
            windowIndex = i;
        }
        else {
            requestedPositionMs = C.TIME_UNSET;
            windowIndex = 0;
        }
        return new Pair<>(windowIndex, requestedPositionMs);
    }

    /**
     * Negative requests give DEFAULT_POSITION. The first window's start is subtracted, clamped at
     * 0, then each window's duration is taken off until the remainder fits inside a window.
     * Requesting 17,000 with windows starting at 5,000 and 15,000, each 10,000 long, leaves
     * 12,000, then 2,000 in window 1.
     */
    private Pair<Integer, Long> requestAnyPositionAbsolute(Timeline timeline,
                                                           long realPositionMs) {
        if (realPositionMs < 0)
            return DEFAULT_POSITION;
        timeline.getWindow(timeline.getFirstWindowIndex(false), window);
        if (hasStartTime(window))
            realPositionMs = Math.max(0, realPositionMs - window.windowStartTimeMs);
        int currentPeriodIndex = 0;
        // Starting at Long.MIN_VALUE means the first window can never count as overlapping.
        long previousEndTimeMs = Long.MIN_VALUE;
        while (currentPeriodIndex < timeline.getWindowCount()) {
            timeline.getWindow(currentPeriodIndex, window);
            long durationMs = window.getDurationMs();
            if (durationMs == C.TIME_UNSET) {
                Log.w(TAG, "window " + currentPeriodIndex +
                                " duration is unknown. Requested position may be wrong");
                realPositionMs = C.TIME_UNSET;
                break;
            }
            // Overlapping windows shift the requested position forward by the overlap
            if (hasStartTime(window)) {
                if (window.windowStartTimeMs < previousEndTimeMs)
                    realPositionMs += previousEndTimeMs - window.windowStartTimeMs;
                previousEndTimeMs = window.windowStartTimeMs;
            }
            previousEndTimeMs += durationMs;
            if (realPositionMs <= durationMs) {
                break;
            }
            realPositionMs -= durationMs;
            ++currentPeriodIndex;
        }
        // A request past the end stops at the last window, and the offset is then the amount left
        // over beyond the end, not a point inside that window. An unknown duration yields
        // TIME_UNSET at that window.
        return new Pair<>(Math.min(currentPeriodIndex, timeline.getWindowCount() - 1),
                realPositionMs);
    }

    /**
     * Treats an unset start time and a negative one alike as absent.
     */
    private boolean hasStartTime(Window w) {
        if (w.windowStartTimeMs != C.TIME_UNSET &&
                w.windowStartTimeMs >= 0) {
            return true;
        }
        return false;
    }

}
