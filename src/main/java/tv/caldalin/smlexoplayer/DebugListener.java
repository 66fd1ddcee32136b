/*
 * Declares a callback interface for player diagnostics, with one method per playback, loading,
 * decoding, DRM, audio or video event. Every method takes an EventTime snapshot as its first
 * argument. Every method is a default no-op, so an implementation overrides only the events it
 * needs, and adding a method here does not break existing implementations. Many signatures pass
 * ExoPlayer types such as Format, MediaLoadData and DecoderCounters straight through, while track
 * and ad data use this package's Player types.
 */
package tv.caldalin.smlexoplayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import java.io.IOException;
import java.util.List;

public interface DebugListener {

    /**
     * Immutable value handed to every callback: all five fields are public final longs set once by
     * the constructor.
     */
    final class EventTime {

        public final long realtimeMs;
        public final long eventPlaybackPositionMs;
        public final long currentPlaybackPositionMs;
        public final long currentPlaybackPositionAbsMs;
        public final long totalBufferedDurationMs;

        /**
         * All five parameters are long and are assigned in declaration order, so swapping two
         * arguments at a call site compiles without any warning.
         */
        public EventTime(
                long realtimeMs,
                long eventPlaybackPositionMs,
                long currentPlaybackPositionMs,
                long currentPlaybackPositionAbsMs,
                long totalBufferedDurationMs) {
            this.realtimeMs = realtimeMs;
            this.eventPlaybackPositionMs = eventPlaybackPositionMs;
            this.currentPlaybackPositionMs = currentPlaybackPositionMs;
            this.currentPlaybackPositionAbsMs = currentPlaybackPositionAbsMs;
            this.totalBufferedDurationMs = totalBufferedDurationMs;
        }
    }

    default void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {}
    default void onAudioCodecError(EventTime eventTime, Exception e) {}
    default void onAudioDecoderInitialized(
            EventTime eventTime,
            String decoderName,
            long initializedTimestampMs,
            long initializationDurationMs) {}
    default void onAudioDecoderReleased(EventTime eventTime, String decoderName) {}
    default void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {}
    default void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {}
    default void onAudioInputFormatChanged(
            EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {}
    default void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {}
    default void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {}
    default void onAudioSinkError(EventTime eventTime, Exception audioSinkError) {}
    default void onAudioUnderrun(
            EventTime eventTime,
            int bufferSize,
            long bufferSizeMs,
            long elapsedSinceLastFeedMs) {}
    /**
     * Has the same argument shape as the bandwidth sample listener registered in
     * CachedBandwidthMeterFactory: elapsed time as an int, then bytes and bitrate as longs.
     */
    default void onBandwidthEstimate(
            EventTime eventTime,
            int totalLoadTimeMs,
            long totalBytesLoaded,
            long bitrateEstimate) {}
    default void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {}
    default void onDrmKeysLoaded(EventTime eventTime) {}
    default void onDrmKeysRemoved(EventTime eventTime) {}
    default void onDrmKeysRestored(EventTime eventTime) {}
    default void onDrmSessionAcquired(EventTime eventTime, int state) {}
    default void onDrmSessionManagerError(EventTime eventTime, Exception error) {}
    default void onDrmSessionReleased(EventTime eventTime) {}
    default void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {}
    default void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {}
    default void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {}
    default void onLoadCanceled(
            EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}
    default void onLoadCompleted(
            EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}
    /**
     * Unlike onLoadCanceled and onLoadCompleted, this callback also receives the IOException and a
     * wasCanceled flag.
     */
    default void onLoadError(
            EventTime eventTime,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData,
            IOException e,
            boolean wasCanceled) {}
    default void onLoadStarted(
            EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}
    default void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {}
    default void onMediaItemTransition(EventTime eventTime, int reason) {}
    default void onMetadata(EventTime eventTime, Metadata metadata) {}
    default void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {}
    /**
     * Carries no parameter values, only the timing snapshot.
     */
    default void onPlaybackParametersChanged(EventTime eventTime) {}
    default void onPlaybackStateChanged(EventTime eventTime, int state) {}
    default void onPlaybackSuppressionReasonChanged(
            EventTime eventTime, int playbackSuppressionReason) {}
    /**
     * Takes an ExoPlaybackException, whereas the codec, sink and DRM error callbacks take a plain
     * Exception.
     */
    default void onPlayerError(EventTime eventTime, ExoPlaybackException error) {}
    default void onPlayerReleased(EventTime eventTime) {}
    default void onPositionDiscontinuity(
            EventTime eventTime, long oldPositionMs, long newPositionMs, int reason) {}
    default void onSeekStarted(EventTime eventTime) {}
    /**
     * output is typed Object, so an implementation must check its type before casting it.
     */
    default void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {}
    default void onStaticMetadataChanged(EventTime eventTime, List<Metadata> metadataList) {}
    default void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {}
    default void onTimelineChanged(EventTime eventTime, int reason) {}
    /**
     * Track data arrives as a two-dimensional Player.TrackInfo array plus three int arrays.
     * Nothing in this interface fixes how their lengths relate.
     */
    default void onTracksChanged(
            EventTime eventTime,
            Player.TrackInfo[][] trackInfos,
            int[] trackGroupSupport,
            int[] trackGroup,
            int[] trackType) {}
    default void onVideoCodecError(EventTime eventTime, Exception e) {}
    default void onVideoDecoderInitialized(
            EventTime eventTime,
            String decoderName,
            long initializedTimestampMs,
            long initializationDurationMs) {}
    default void onVideoDecoderReleased(EventTime eventTime, String decoderName) {}
    default void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {}
    default void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {}
    default void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {}
    default void onVideoInputFormatChanged(
            EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {}
    default void onVideoSizeChanged(
            EventTime eventTime, int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {}
    default void onVolumeChanged(EventTime eventTime, float volume) {}
    /**
     * Receives two separate AdRegion arrays, initial and active, rather than a single list.
     */
    default void onAdRegionsChanged(EventTime eventTime, Player.AdRegion[] initialRegions, Player.AdRegion[] activeRegions) {}
}
