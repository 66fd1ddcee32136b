/*
 * Wraps a single-period timeline built from the given values: one dynamic, seekable window
 * spanning the whole period from position 0, so window and period share durationUs. The default
 * start is positionInFirstPeriodUs, and the window start time is converted from microseconds to
 * milliseconds. Live settings come from the media item, which must be non-null.
 */
package tv.caldalin.smlexoplayer.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;

public final class FakeTimeline extends ForwardingTimeline {
    public FakeTimeline(long windowStartTimeUs, long durationUs, long positionInFirstPeriodUs, MediaItem mediaItem) {
        super(new SinglePeriodTimeline(
                        /* presentationStartTimeMs= */ 0,
                        /* windowStartTimeMs= */ C.usToMs(windowStartTimeUs),
                        /* elapsedRealtimeEpochOffsetMs= */ C.TIME_UNSET,
                        /* periodDurationUs= */ durationUs,
                        /* windowDurationUs= */ durationUs,
                        /* windowPositionInPeriodUs= */ 0,
                        /* windowDefaultStartPositionUs= */ positionInFirstPeriodUs,
                        /* isSeekable= */ true,
                        /* isDynamic= */ true,
                        /* manifest= */ null,
                        /* mediaItem= */ mediaItem,
                        mediaItem.liveConfiguration));
    }
}
