/*
 * Builds a live, non-seekable ExoPlayer media source for MPEG-TS read through a datagram
 * DataSource. The nested Factory gathers settings (DRM provider, load error policy, loading check
 * interval, clock, caption options) and passes them to the private constructor. Preparing the
 * source publishes a single-period dynamic timeline at once, with no manifest to load. Each
 * createPeriod builds a new DataSource and a CountingTsExtractor and gives them to a
 * MulticastMediaPeriod. That period calls back through onSourceInfoRefreshed, which rebuilds the
 * timeline from the clock. Stats objects are captured as periods are created and stay null until
 * then.
 */
package tv.caldalin.smlexoplayer.source;

import static com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES;
import static com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory.FLAG_OVERRIDE_CAPTION_DESCRIPTORS;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ts.CountingTsExtractor;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.ExtendedTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import tv.caldalin.smlexoplayer.util.Clock;

/** Media source for MPEG-TS streams over multicast datagram protocol. */
public final class MulticastMediaSource extends BaseMediaSource
        implements MulticastMediaPeriod.Listener {

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes (10 MiB), passed to each period as the number of bytes
     * read between loading checks unless the factory overrides it.
     */
    public static final int DEFAULT_LOADING_CHECK_INTERVAL_BYTES = 1024 * 1024 * 10;

    /** Factory for creating {@link MulticastMediaSource}s. */
    public static final class Factory implements MediaSourceFactory {

        private final DataSource.Factory dataSourceFactory;

        private int continueLoadingCheckIntervalBytes;
        private DrmSessionManagerProvider drmSessionManagerProvider;
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy;
        @Nullable private List<Format> sideloadedClosedCaptionFormats;
        /**
         * Stays null unless setClock is called; createMediaSource then uses Clock.DEFAULT.
         */
        private Clock clock;
        private boolean extractClosedCaptions;
        /**
         * True only while drmSessionManagerProvider holds a provider the caller supplied. When it
         * is false the field holds a DefaultDrmSessionManagerProvider, which the casts in the
         * deprecated DRM setters rely on.
         */
        private boolean usingCustomDrmSessionManagerProvider;

        /**
         * Creates a new factory for {@link MulticastMediaSource}s, using the given {@link
         * DataSource.Factory}.
         *
         * @param dataSourceFactory    A {@link DataSource.Factory} that instantiates new {@link DataSource}s for
         *                             multicast datagram protocol.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
            drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
            loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
            continueLoadingCheckIntervalBytes = DEFAULT_LOADING_CHECK_INTERVAL_BYTES;
            extractClosedCaptions = true;
            // A null list is turned into an empty list by the source constructor, and that empty
            // list is what selects the extractor flags.
            sideloadedClosedCaptionFormats = null;
        }

        @Override
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            return this;
        }

        /**
         * Sets the number of bytes read between loading checks. The default value is {@link
         * MulticastMediaSource#DEFAULT_LOADING_CHECK_INTERVAL_BYTES}.
         *
         * @param bytes The number of bytes read between loading checks.
         * @return This factory, for convenience.
         */
        public Factory setContinueLoadingCheckIntervalBytes(int bytes) {
            this.continueLoadingCheckIntervalBytes = bytes;
            return this;
        }

        public Factory setClock(Clock clock) {
            this.clock = clock;
            return this;
        }

        /**
         * Sets whether to extract closed captions from the stream. The default is {@code true}.
         *
         * @param extractClosedCaptions Whether to extract closed captions from the stream.
         * @return This factory, for convenience.
         */
        public Factory setExtractClosedCaptions(boolean extractClosedCaptions) {
            this.extractClosedCaptions = extractClosedCaptions;
            return this;
        }

        /**
         * Sets a list of {@link Format Formats} for closed caption streams to sideload into the extractor
         * if {@link #setExtractClosedCaptions(boolean) extractClosedCaptions} is true. The default is
         * {@code null}.
         *
         * @param sideloadedClosedCaptionFormats A list of {@link Format Formats} to sideload into the
         *     extractor.
         * @return This factory, for convenience.
         */
        public Factory setSideloadedClosedCaptionFormats(
                @Nullable List<Format> sideloadedClosedCaptionFormats) {
            this.sideloadedClosedCaptionFormats = sideloadedClosedCaptionFormats;
            return this;
        }

        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            // Passing null resets to a new default provider and clears the custom flag. Earlier
            // setDrmHttpDataSourceFactory or setDrmUserAgent calls made on the old default are
            // lost and must be repeated.
            if (drmSessionManagerProvider != null) {
                this.drmSessionManagerProvider = drmSessionManagerProvider;
                this.usingCustomDrmSessionManagerProvider = true;
            } else {
                this.drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
                this.usingCustomDrmSessionManagerProvider = false;
            }
            return this;
        }

        @Override
        public Factory setDrmSessionManager(@Nullable DrmSessionManager drmSessionManager) {
            if (drmSessionManager == null) {
                setDrmSessionManagerProvider(null);
            } else {
                // Wraps the fixed manager in a provider that returns it for every media item. This
                // counts as a custom provider, so the deprecated DRM setters become no-ops
                // afterwards.
                setDrmSessionManagerProvider(mediaItem -> drmSessionManager);
            }
            return this;
        }

        @SuppressWarnings("deprecation")
        @Override
        public Factory setDrmHttpDataSourceFactory(@Nullable HttpDataSource.Factory drmHttpDataSourceFactory) {
            // With a custom provider the HTTP factory is silently ignored.
            if (!this.usingCustomDrmSessionManagerProvider) {
                ((DefaultDrmSessionManagerProvider) this.drmSessionManagerProvider)
                        .setDrmHttpDataSourceFactory(drmHttpDataSourceFactory);
            }
            return this;
        }

        @SuppressWarnings("deprecation")
        @Override
        public Factory setDrmUserAgent(@Nullable String userAgent) {
            if (!this.usingCustomDrmSessionManagerProvider) {
                ((DefaultDrmSessionManagerProvider) this.drmSessionManagerProvider).setDrmUserAgent(userAgent);
            }
            return this;
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            // The DRM manager is resolved once per created source from the media item, not once
            // per period.
            return new MulticastMediaSource(mediaItem, dataSourceFactory,
                    drmSessionManagerProvider.get(mediaItem),
                    loadErrorHandlingPolicy,
                    continueLoadingCheckIntervalBytes,
                    clock == null ? Clock.DEFAULT : clock,
                    extractClosedCaptions,
                    sideloadedClosedCaptionFormats);
        }

        @Override
        public @C.ContentType int[] getSupportedTypes() {
            return new int[] {4};
        }
    }

    private final MediaItem mediaItem;
    private final @Nullable DataSource.Factory dataSourceFactory;
    private final DrmSessionManager drmSessionManager;
    private final LoadErrorHandlingPolicy loadableLoadErrorHandlingPolicy;
    private final int continueLoadingCheckIntervalBytes;
    private final Clock clock;
    private final boolean extractClosedCaptions;
    /**
     * Never null: an absent list is stored as an empty list.
     */
    private final List<Format> sideloadedClosedCaptionFormats;

    /**
     * Set on prepare and attached to every DataSource created later by createPeriod.
     */
    private @Nullable TransferListener transferListener;
    /**
     * Replaced on every createPeriod, so it reflects the most recently created extractor.
     */
    private @Nullable CountingTsExtractor.Stats extractorStats;
    /**
     * Set only when the factory produces a ThreadedUdpDataSource; otherwise it keeps its earlier
     * value, possibly null.
     */
    private @Nullable ThreadedUdpDataSource.Stats dataSourceStats;

    private MulticastMediaSource(MediaItem mediaItem,
                                 @Nullable DataSource.Factory dataSourceFactory,
                                 DrmSessionManager drmSessionManager,
                                 LoadErrorHandlingPolicy loadableLoadErrorHandlingPolicy,
                                 int continueLoadingCheckIntervalBytes,
                                 Clock clock,
                                 boolean extractClosedCaptions,
                                 @Nullable List<Format> sideloadedClosedCaptionFormats) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.drmSessionManager = drmSessionManager;
        this.loadableLoadErrorHandlingPolicy = loadableLoadErrorHandlingPolicy;
        this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
        this.clock = clock;
        this.extractClosedCaptions = extractClosedCaptions;
        this.sideloadedClosedCaptionFormats =
                sideloadedClosedCaptionFormats == null
                        ? Collections.emptyList()
                        : sideloadedClosedCaptionFormats;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        transferListener = mediaTransferListener;
        // DRM is prepared before the timeline is published; releaseSourceInternal balances this
        // call.
        drmSessionManager.prepare();
        // The timeline is published synchronously, so there is no refresh error to report later.
        notifySourceInfoRefreshed();
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        // Do nothing.
    }

    @Override
    public MediaPeriod createPeriod(
            MediaPeriodId id, Allocator allocator, long startPositionUs) {
        // Each period gets its own DataSource instance; none are shared between periods.
        DataSource dataSource = dataSourceFactory.createDataSource();
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        if (dataSource instanceof ThreadedUdpDataSource) {
            dataSourceStats = ((ThreadedUdpDataSource) dataSource).getStats();
        }
        // Passing this as the listener lets the period trigger onSourceInfoRefreshed on this
        // source.
        return new MulticastMediaPeriod(
                mediaItem.playbackProperties.uri,
                dataSource,
                createExtractor(),
                drmSessionManager,
                createDrmEventDispatcher(id),
                loadableLoadErrorHandlingPolicy,
                createEventDispatcher(id),
                this,
                allocator,
                mediaItem.playbackProperties.customCacheKey,
                continueLoadingCheckIntervalBytes,
                clock);
    }

    /**
     * The cast assumes the period came from createPeriod of this source.
     */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        ((MulticastMediaPeriod) mediaPeriod).release();
    }

    @Override
    public void releaseSourceInternal() {
        drmSessionManager.release();
    }

    @Override
    public void onSourceInfoRefreshed(long durationUs, boolean isSeekable) {
        // The reported duration and seekability are ignored: the timeline is always rebuilt with
        // unset durations and as non-seekable. Only the clock-based default position changes.
        notifySourceInfoRefreshed();
    }

    public @Nullable CountingTsExtractor.Stats getExtractorStats() {
        return extractorStats;
    }

    public @Nullable ThreadedUdpDataSource.Stats getDataSourceStats() {
        return dataSourceStats;
    }

    /**
     * Builds a SinglePeriodTimeline with presentation and window start at 0, epoch offset and
     * durations unset, window position 0, non-seekable, dynamic and no manifest. The default start
     * position is the clock minus 1500 ms, in microseconds. Example: clock 10,000,000 ms gives
     * 9,998,500 ms, which is 9,998,500,000 µs.
     */
    private void notifySourceInfoRefreshed() {
        // Default position lags the current wall-clock time by 1.5 s.
        Timeline timeline = new SinglePeriodTimeline(
                0,
                0,
                C.TIME_UNSET,
                C.TIME_UNSET,
                C.TIME_UNSET,
                0,
                C.msToUs(clock.getCurrentTimeMs() - 1500L),
                false,
                true,
                null,
                mediaItem,
                mediaItem.liveConfiguration);
        refreshSourceInfo(timeline);
    }

    private Extractor createExtractor() {
        // With captions extracted and nothing sideloaded, only non-IDR keyframes are allowed.
        // Otherwise caption descriptors are overridden by the sideloaded list. When extraction is
        // off, that list may be empty.
        @DefaultTsPayloadReaderFactory.Flags
        int esReaderFactoryFlags =
                extractClosedCaptions && sideloadedClosedCaptionFormats.isEmpty()
                        ? FLAG_ALLOW_NON_IDR_KEYFRAMES
                        : FLAG_ALLOW_NON_IDR_KEYFRAMES | FLAG_OVERRIDE_CAPTION_DESCRIPTORS;
        ExtendedTsPayloadReaderFactory payloadReaderFactory =
                new ExtendedTsPayloadReaderFactory(esReaderFactoryFlags, sideloadedClosedCaptionFormats);

        // Single-PMT mode: the extractor handles only one program's PMT.
        @TsExtractor.Mode int mode = TsExtractor.MODE_SINGLE_PMT;
        // TimestampAdjuster(0) rebases sample timestamps so the first sample maps to 0 µs.
        CountingTsExtractor extractor = new CountingTsExtractor(mode, new TimestampAdjuster(0L), payloadReaderFactory);
        // Stats are captured before the extractor is handed to the period, so getExtractorStats
        // always follows the newest extractor.
        this.extractorStats = extractor.getStats();
        return extractor;
    }
}
