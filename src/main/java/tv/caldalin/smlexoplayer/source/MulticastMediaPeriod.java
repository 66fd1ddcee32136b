/*
 * Wraps a stock progressive media source, built over one data source and one extractor, and
 * exposes the single period it creates as this MediaPeriod. The constructor builds the source and
 * relays its load and DRM events to the multicast source's dispatchers. It then prepares the
 * source and creates the period from the first period uid of the timeline the source delivered
 * meanwhile. Every MediaPeriod call is delegated to that inner period, and prepare's callbacks are
 * re-addressed so the player only sees this wrapper. Timelines that arrive after preparation reach
 * the Listener as duration and seekability, and release() lets go of period, source and listeners
 * in that order.
 */
package tv.caldalin.smlexoplayer.source;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

import tv.caldalin.smlexoplayer.util.Clock;

/**
 * The period of a multicast stream: one endless load of the datagram source through the given
 * extractor. Loading, extraction and sample queues are those of a stock progressive period; its
 * load and DRM events go to the dispatchers of the multicast source, and each refresh of the
 * stream's duration or seekability goes to the listener. The source anchors its live window on
 * the clock; the period itself needs no clock.
 */
/* package */ final class MulticastMediaPeriod implements MediaPeriod {

    /** Told when the stream's duration or seekability becomes known or changes. */
    interface Listener {
        /**
         * The values come from window 0 of the new timeline, so durationUs may be C.TIME_UNSET
         * while the length is unknown.
         */
        void onSourceInfoRefreshed(long durationUs, boolean isSeekable);
    }

    /**
     * Owned by this period: created in the constructor and released in release().
     */
    private final ProgressiveMediaSource source;
    /**
     * Kept so release() hands releaseSource the same caller instance that prepareSource
     * registered.
     */
    private final MediaSource.MediaSourceCaller sourceCaller;
    /**
     * Kept as a field so release() removes exactly the listener instance it added.
     */
    private final MediaSourceEventListener mediaSourceEventListener;
    /**
     * Kept as a field for the same reason: removeDrmEventListener needs the added instance.
     */
    private final DrmSessionEventListener drmEventListener;
    /**
     * The last timeline the source reported. The constructor reads it once to get the first
     * period's uid.
     */
    @Nullable private Timeline timeline;
    /**
     * False while prepareSource runs, so the first timeline is recorded but not passed to the
     * listener.
     */
    private boolean sourcePrepared;
    /**
     * Null after release(). The delegating methods then dereference null, except continueLoading
     * and isLoading, which answer false.
     */
    @Nullable private MediaPeriod period;

    MulticastMediaPeriod(
            Uri uri,
            DataSource dataSource,
            Extractor extractor,
            DrmSessionManager drmSessionManager,
            DrmSessionEventListener.EventDispatcher drmEventDispatcher,
            LoadErrorHandlingPolicy loadErrorHandlingPolicy,
            MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher,
            Listener listener,
            Allocator allocator,
            @Nullable String customCacheKey,
            int continueLoadingCheckIntervalBytes,
            Clock clock) {
        // Both suppliers hand back the same data source and extractor instances on every call
        // rather than new ones. The MediaItem carries only the uri, and the custom cache key is
        // passed as given, possibly null.
        source = new ProgressiveMediaSource.Factory(() -> dataSource, () -> new Extractor[] {extractor})
                .setDrmSessionManager(drmSessionManager)
                .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                .setContinueLoadingCheckIntervalBytes(continueLoadingCheckIntervalBytes)
                .setCustomCacheKey(customCacheKey)
                .createMediaSource(new MediaItem.Builder().setUri(uri).build());
        // Relays each load event to the multicast source's dispatcher, dropping the inner window
        // index and period id so the events go out under the dispatcher's own window and period.
        mediaSourceEventListener = new MediaSourceEventListener() {
            @Override
            public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                      LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                mediaSourceEventDispatcher.loadStarted(loadEventInfo, mediaLoadData);
            }

            @Override
            public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                        LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                mediaSourceEventDispatcher.loadCompleted(loadEventInfo, mediaLoadData);
            }

            @Override
            public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                       LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                mediaSourceEventDispatcher.loadCanceled(loadEventInfo, mediaLoadData);
            }

            @Override
            public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                    LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                                    IOException error, boolean wasCanceled) {
                mediaSourceEventDispatcher.loadError(loadEventInfo, mediaLoadData, error, wasCanceled);
            }

            @Override
            public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                            MediaLoadData mediaLoadData) {
                mediaSourceEventDispatcher.upstreamDiscarded(mediaLoadData);
            }

            @Override
            public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                                  MediaLoadData mediaLoadData) {
                mediaSourceEventDispatcher.downstreamFormatChanged(mediaLoadData);
            }
        };
        // Does the same for DRM session events: the inner ids are dropped in favour of the
        // dispatcher's own.
        drmEventListener = new DrmSessionEventListener() {
            @Override
            public void onDrmSessionAcquired(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, int state) {
                drmEventDispatcher.drmSessionAcquired(state);
            }

            @Override
            public void onDrmKeysLoaded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                drmEventDispatcher.drmKeysLoaded();
            }

            @Override
            public void onDrmSessionManagerError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                                 Exception error) {
                drmEventDispatcher.drmSessionManagerError(error);
            }

            @Override
            public void onDrmKeysRestored(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                drmEventDispatcher.drmKeysRestored();
            }

            @Override
            public void onDrmKeysRemoved(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                drmEventDispatcher.drmKeysRemoved();
            }

            @Override
            public void onDrmSessionReleased(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                drmEventDispatcher.drmSessionReleased();
            }
        };
        // Records every timeline. A progressive source publishes a single window, so only window 0
        // is read, and empty timelines are not reported.
        sourceCaller = (mediaSource, newTimeline) -> {
            timeline = newTimeline;
            // The first timeline comes while the source is being prepared, before any data.
            if (sourcePrepared && !newTimeline.isEmpty()) {
                Timeline.Window window = newTimeline.getWindow(0, new Timeline.Window());
                listener.onSourceInfoRefreshed(window.durationUs, window.isSeekable);
            }
        };
        // Events arrive on the looper of the constructing thread, so the constructor must run on a
        // thread that has one.
        Handler handler = Util.createHandlerForCurrentLooper();
        source.addEventListener(handler, mediaSourceEventListener);
        source.addDrmEventListener(handler, drmEventListener);
        // With no transfer listener, the bytes this source moves are reported to no bandwidth
        // meter.
        source.prepareSource(sourceCaller, /* mediaTransferListener= */ null);
        // Set only after prepareSource returns, so the timeline delivered during that call is kept
        // without notifying the listener.
        sourcePrepared = true;
        // castNonNull assumes prepareSource has already delivered a timeline. The last argument is
        // the inner period's start position, 0.
        period = source.createPeriod(
                new MediaSource.MediaPeriodId(Util.castNonNull(timeline).getUidOfPeriod(0)), allocator, 0);
    }

    /** Releases the period and its load. */
    public void release() {
        // Guards against a second release of the period.
        if (period != null) {
            source.releasePeriod(period);
            period = null;
        }
        // releaseSource comes after releasePeriod because a source's periods must be released
        // before the source itself.
        source.releaseSource(sourceCaller);
        source.removeEventListener(mediaSourceEventListener);
        source.removeDrmEventListener(drmEventListener);
    }

    @Override
    public void prepare(Callback callback, long positionUs) {
        // Both callbacks are re-addressed to this wrapper, so the player is told about the period
        // it holds rather than the inner one it never saw.
        Util.castNonNull(period).prepare(new Callback() {
            @Override
            public void onPrepared(MediaPeriod mediaPeriod) {
                callback.onPrepared(MulticastMediaPeriod.this);
            }

            @Override
            public void onContinueLoadingRequested(MediaPeriod source) {
                callback.onContinueLoadingRequested(MulticastMediaPeriod.this);
            }
        }, positionUs);
    }

    @Override
    public void maybeThrowPrepareError() throws IOException {
        Util.castNonNull(period).maybeThrowPrepareError();
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return Util.castNonNull(period).getTrackGroups();
    }

    @Override
    public long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags,
                             SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        return Util.castNonNull(period).selectTracks(selections, mayRetainStreamFlags, streams, streamResetFlags, positionUs);
    }

    @Override
    public void discardBuffer(long positionUs, boolean toKeyframe) {
        Util.castNonNull(period).discardBuffer(positionUs, toKeyframe);
    }

    @Override
    public long readDiscontinuity() {
        return Util.castNonNull(period).readDiscontinuity();
    }

    @Override
    public long seekToUs(long positionUs) {
        return Util.castNonNull(period).seekToUs(positionUs);
    }

    @Override
    public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        return Util.castNonNull(period).getAdjustedSeekPositionUs(positionUs, seekParameters);
    }

    @Override
    public long getBufferedPositionUs() {
        return Util.castNonNull(period).getBufferedPositionUs();
    }

    @Override
    public long getNextLoadPositionUs() {
        return Util.castNonNull(period).getNextLoadPositionUs();
    }

    @Override
    public boolean continueLoading(long positionUs) {
        // Unlike the other delegates, this and isLoading answer false once release() has cleared
        // the period, instead of dereferencing null.
        return period != null && period.continueLoading(positionUs);
    }

    @Override
    public boolean isLoading() {
        return period != null && period.isLoading();
    }

    @Override
    public void reevaluateBuffer(long positionUs) {
        Util.castNonNull(period).reevaluateBuffer(positionUs);
    }
}
