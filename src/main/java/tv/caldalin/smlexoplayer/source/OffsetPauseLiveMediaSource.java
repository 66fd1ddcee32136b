/*
 * Replays a live stream from an earlier point by requesting the original URI again with an
 * "offset" query parameter, in seconds and never positive. It does this within the pausing
 * behaviour of PauseLiveMediaSourceBase. The Factory wraps a child factory that builds each
 * requested source and forwards DRM and error-policy settings to it. When a child manifest
 * arrives, the source learns an offset correction once. It then compares the offset the server
 * actually served with the one requested to decide whether the server fell back to live. A live
 * holder may not play past its default position, and the first live detection records the
 * live-edge position in the base class.
 */
package tv.caldalin.smlexoplayer.source;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.dash.DashSegmentIndex;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.util.Locale;

import tv.caldalin.smlexoplayer.util.Clock;

public class OffsetPauseLiveMediaSource extends PauseLiveMediaSourceBase {

    private static final String TAG = "OffsetPauseLive";
    private static final Boolean DEBUG = false;

    /**
     * 20,000 ms, used as the correction until the first manifest supplies offsetCorrectionMs.
     */
    private static final long DEFAULT_OFFSET_CORRECTION_MS = 20 * 1000;

    private final Uri initialUri;
    private final MediaSourceFactory mediaSourceFactory;
    private final Timeline.Window window;
    /**
     * Learned once from the first manifest window and never reset afterwards.
     */
    private long offsetCorrectionMs;
    /**
     * The served offset at which the server was first found to be playing live. Later holders are
     * compared against it instead of being measured again.
     */
    private long knownLiveOffsetMs;

    public interface Listener extends PauseLiveMediaSourceBase.Listener {
    }

    // Inner classes

    private static final class OffsetMediaSourceHolder extends PauseLiveMediaSourceBase.MediaSourceHolder {

        public boolean isLive = false;
        public long requestedOffsetMs = 0;

        public OffsetMediaSourceHolder(final Object manifest, final DeferredTimeline timeline) {
            super(manifest, timeline);
        }
    }

    /**
     * Its DRM and error-policy setters change the wrapped child factory and return this wrapper.
     * The same child factory then builds every URI this source requests.
     */
    public static final class Factory implements MediaSourceFactory {
        private final MediaSourceFactory childMediaSourceFactory;
        private Clock clock;
        private Listener listener;

        public Factory(final MediaSourceFactory childMediaSourceFactory) {
            this.childMediaSourceFactory = childMediaSourceFactory;
        }

        @Override
        public OffsetPauseLiveMediaSource.Factory setLoadErrorHandlingPolicy(final LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            this.childMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
            return this;
        }

        @Override
        public OffsetPauseLiveMediaSource.Factory setDrmSessionManagerProvider(final DrmSessionManagerProvider drmSessionManagerProvider) {
            this.childMediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider);
            return this;
        }

        @Override
        public OffsetPauseLiveMediaSource.Factory setDrmSessionManager(@Nullable final DrmSessionManager drmSessionManager) {
            this.childMediaSourceFactory.setDrmSessionManager(drmSessionManager);
            return this;
        }

        @Override
        public OffsetPauseLiveMediaSource.Factory setDrmHttpDataSourceFactory(@Nullable final HttpDataSource.Factory drmHttpDataSourceFactory) {
            this.childMediaSourceFactory.setDrmHttpDataSourceFactory(drmHttpDataSourceFactory);
            return this;
        }

        @Override
        public OffsetPauseLiveMediaSource.Factory setDrmUserAgent(@Nullable final String userAgent) {
            this.childMediaSourceFactory.setDrmUserAgent(userAgent);
            return this;
        }

        public OffsetPauseLiveMediaSource.Factory setClock(final Clock clock) {
            this.clock = clock;
            return this;
        }

        public Factory setListener(@Nullable Listener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public MediaSource createMediaSource(final MediaItem mediaItem) {
            return new OffsetPauseLiveMediaSource(
                    mediaItem,
                    this.childMediaSourceFactory,
                    this.clock == null ? Clock.DEFAULT : this.clock,
                    this.listener);
        }

        @Override
        public @C.ContentType int[] getSupportedTypes() {
            // Offset detection is exact only for DASH; for HLS and SS the segment duration is
            // unknown, so any shortfall in the served offset is treated as live.
            return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_SS};
        }
    }

    private OffsetPauseLiveMediaSource(final MediaItem mediaItem,
                                       final MediaSourceFactory mediaSourceFactory,
                                       final Clock clock,
                                       Listener listener) {
        super(mediaItem, clock, listener);

        // Each request URI is built from this original, so "offset" parameters do not pile up
        // across requests.
        this.initialUri = mediaItem.playbackProperties.uri;
        this.mediaSourceFactory = mediaSourceFactory;
        // A single Window is reused for every manifest to avoid allocating one per callback.
        this.window = new Timeline.Window();
        this.offsetCorrectionMs = C.TIME_UNSET;
        this.knownLiveOffsetMs = C.TIME_UNSET;
    }

    @Override
    protected MediaSourceHolder createMediaSourceHolder(final Object id, final DeferredTimeline timeline) {
        // The holder subclass carries the requested offset and live flag with each child source.
        return new OffsetMediaSourceHolder(id, timeline);
    }

    @Override
    protected MediaSource createMediaSource(final MediaSourceHolder mediaSourceHolder, final long actualPositionMs, final long startPositionMs) {
        OffsetMediaSourceHolder offsetMediaSourceHolder = (OffsetMediaSourceHolder) mediaSourceHolder;

        final long currentTimeMs = getCurrentTimeMs();
        // Example: actualPositionMs 1,000,000, current time 1,060,000 and startPositionMs 0 give
        // -60,000 ms.
        final long playbackPositionMs = actualPositionMs - currentTimeMs + startPositionMs;

        final long offsetCorrection = offsetCorrectionMs == C.TIME_UNSET ? DEFAULT_OFFSET_CORRECTION_MS : offsetCorrectionMs;
        // Continuing the example, with the default 20,000 ms correction: min(-60,000 + 20,000, 0)
        // = -40,000. Any position within the correction of now clamps to 0, which means live.
        long offsetMs = Math.min(playbackPositionMs + offsetCorrection, 0);
        // Stored so onPeriodManifestAvailable can compare what was asked for with what was served.
        offsetMediaSourceHolder.requestedOffsetMs = offsetMs;

        // Locale.US keeps a dot as the decimal separator on every device. Three decimals keep
        // millisecond precision; -40,000 ms becomes "-40.000".
        final Uri nextUri = initialUri.buildUpon()
                .appendQueryParameter("offset", String.format(Locale.US, "%.3f", offsetMs / 1000.0))
                .build();

        if (DEBUG) Log.i(TAG, "Next uri to request: " + nextUri);

        // Only the URI is replaced; the rest of the media item's properties are kept.
        return mediaSourceFactory.createMediaSource(getMediaItem().buildUpon().setUri(nextUri).build());
    }

    @Override
    protected void onPeriodManifestAvailable(final MediaSourceHolder mediaSourceHolder, final Timeline timeline) {
        super.onPeriodManifestAvailable(mediaSourceHolder, timeline);

        OffsetMediaSourceHolder offsetMediaSourceHolder = (OffsetMediaSourceHolder) mediaSourceHolder;

        final long currentTimeMs = getCurrentTimeMs();

        timeline.getWindow(0, window);

        if (offsetCorrectionMs == C.TIME_UNSET) {
            // Example: a window of 60,000 ms with a default position of 45,000 ms gives a
            // correction of 15,000 ms.
            offsetCorrectionMs = window.getDurationMs() - window.getDefaultPositionMs();
            if (DEBUG) Log.d(TAG, "Set offset correction to " + offsetCorrectionMs + " ms");
        }

        if (knownLiveOffsetMs != C.TIME_UNSET) {
            // Example: known -10,000 ms. A request of -5,000 ms is at or above it and is marked
            // live. A request of -40,000 ms leaves isLive false.
            if (offsetMediaSourceHolder.requestedOffsetMs >= knownLiveOffsetMs) {
                if (DEBUG) {
                    Log.d(TAG, "We're playing live because requested offset " +
                            offsetMediaSourceHolder.requestedOffsetMs + " ms is larger than known " + knownLiveOffsetMs + " ms");
                }
                offsetMediaSourceHolder.isLive = true;
            }
        } else {
            // Without an absolute window start no decision can be made, and the holder stays
            // non-live.
            if (window.windowStartTimeMs != C.TIME_UNSET) {
                // The offset actually served is the absolute end of the window minus now. Example:
                // start 1,000,000, duration 55,000, now 1,060,000 gives -5,000 ms.
                final long resultOffsetMs = window.windowStartTimeMs + window.getDurationMs() - currentTimeMs;
                long delta = resultOffsetMs - offsetMediaSourceHolder.requestedOffsetMs;
                // A negative delta means the served window ends earlier than requested. A request
                // of -40,000 against a served -5,000 gives +35,000 and is accepted.
                if (delta < 0) {
                    final long lastSegmentDurationMs = getLastSegmentDurationMs(window.manifest);
                    // Allow 1-segment inaccuracy
                    if (lastSegmentDurationMs == C.TIME_UNSET || -resultOffsetMs < lastSegmentDurationMs || -delta > lastSegmentDurationMs) {
                        if (DEBUG) {
                            Log.d(TAG, "We're playing live because result offset is " + resultOffsetMs +
                                    " ms, instead of requested " + offsetMediaSourceHolder.requestedOffsetMs + " ms");
                        }
                        offsetMediaSourceHolder.isLive = true;
                        // Caching this switches later holders to the comparison branch above.
                        knownLiveOffsetMs = resultOffsetMs;
                        // The base class live edge is set only if it has none yet, using the
                        // window's absolute default position.
                        if (getLiveEdgeAbsolutePositionMs() == C.TIME_UNSET) {
                            setLiveEdgeAbsolutePositionMs(window.windowStartTimeMs + window.getDefaultPositionMs());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean isPastDefaultPositionAllowed(boolean isLastPeriod, MediaSourceHolder manifest) {
        // A live holder may not play past its default position; other holders may. isLastPeriod is
        // not considered.
        return !((OffsetMediaSourceHolder) manifest).isLive;
    }

    /**
     * Returns, in ms, the duration of the final segment of the first representation in the
     * manifest's last period. It takes the video adaptation set, else audio, else the first set.
     * It returns TIME_UNSET for non-DASH manifests or when there is no adaptation set or
     * representation.
     */
    private long getLastSegmentDurationMs(Object manifest) {
        if (manifest instanceof DashManifest) {
            DashManifest dashManifest = (DashManifest) manifest;
            final int periodCount = dashManifest.getPeriodCount();
            final int lastPeriodIndex = periodCount - 1;
            com.google.android.exoplayer2.source.dash.manifest.Period lastPeriod = dashManifest.getPeriod(lastPeriodIndex);
            int videoAdaptationSetIndex = lastPeriod.getAdaptationSetIndex(C.TRACK_TYPE_VIDEO);
            if (videoAdaptationSetIndex == C.INDEX_UNSET) {
                videoAdaptationSetIndex = lastPeriod.getAdaptationSetIndex(C.TRACK_TYPE_AUDIO);
            }
            if (videoAdaptationSetIndex == C.INDEX_UNSET && !lastPeriod.adaptationSets.isEmpty()) {
                videoAdaptationSetIndex = 0;
            }
            if (videoAdaptationSetIndex == C.INDEX_UNSET) {
                return C.TIME_UNSET;
            }
            AdaptationSet videoAdaptationSet = lastPeriod.adaptationSets.get(videoAdaptationSetIndex);
            if (videoAdaptationSet.representations.isEmpty()) {
                return C.TIME_UNSET;
            }
            Representation representation = videoAdaptationSet.representations.get(0);
            DashSegmentIndex representationIndex = representation.getIndex();
            final long periodDurationUs = dashManifest.getPeriodDurationUs(lastPeriodIndex);
            // One past the last segment number. Example: first segment 100 and count 30 give 130,
            // so the last segment is 129.
            long lastSegmentIndex = representationIndex.getSegmentCount(periodDurationUs) + representationIndex.getFirstSegmentNum();
            long lastSegmentDurationUs = representationIndex.getDurationUs(lastSegmentIndex - 1, periodDurationUs);
            // Truncated from microseconds to milliseconds by C.usToMs.
            return C.usToMs(lastSegmentDurationUs);
        }
        return C.TIME_UNSET;    // unknown duration for non-Dash
    }
}
