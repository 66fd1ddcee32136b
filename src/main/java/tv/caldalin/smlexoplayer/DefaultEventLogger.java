/*
 * Implements every DebugListener callback shown here by writing one line per event under one tag.
 * Routine events go through log() at debug level as prefix, event name and details. Player, load,
 * DRM and audio sink errors go straight to Log.e with the exception attached, so the stack trace
 * is printed. prefix() adds the real time, playback position and buffered duration, and
 * stateName() turns the ExoPlayer state constants into words. LoadEventLogger overrides two of
 * these callbacks and keeps the rest.
 */
package tv.caldalin.smlexoplayer;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import java.io.IOException;
import java.util.Locale;

/**
 * Logs the player's debug events: state, loads, errors, formats and decoders, each line led by
 * the event time.
 */
public class DefaultEventLogger implements DebugListener {

    /**
     * LoadEventLogger uses the same literal tag, so the lines of both loggers can be filtered
     * together.
     */
    private static final String TAG = "EventLogger";

    /**
     * The class has no fields, so instances differ only by the callbacks a subclass overrides.
     */
    public DefaultEventLogger() {
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        // For example, STATE_READY logs "state READY", and an unlisted value logs its number.
        log(eventTime, "state", stateName(state));
    }

    @Override
    public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
        // The reason code is printed as a raw number and is not turned into a name.
        log(eventTime, "playWhenReady", playWhenReady + ", reason " + reason);
    }

    @Override
    public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
        log(eventTime, "loading", String.valueOf(isLoading));
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, long oldPositionMs, long newPositionMs, int reason) {
        // For example, a jump from 5000 to 0 with reason 1 logs "positionDiscontinuity 5000 -> 0,
        // reason 1" after the prefix.
        log(eventTime, "positionDiscontinuity", oldPositionMs + " -> " + newPositionMs + ", reason " + reason);
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        log(eventTime, "seekStarted", "");
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        log(eventTime, "timeline", "reason " + reason);
    }

    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        // Log.e with a Throwable prints the stack trace after the message, which is the prefix
        // plus "playerError".
        Log.e(TAG, prefix(eventTime) + "playerError", error);
    }

    @Override
    public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // String.valueOf prints a null uri as "null", but loadEventInfo itself must not be null or
        // the field access throws.
        log(eventTime, "loadStarted", String.valueOf(loadEventInfo.uri));
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // A null uri prints as "null". Bytes and duration are raw longs, for example "..., 204800
        // bytes in 350 ms".
        log(eventTime, "loadCompleted", loadEventInfo.uri + ", " + loadEventInfo.bytesLoaded + " bytes in "
                + loadEventInfo.loadDurationMs + " ms");
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                            IOException e, boolean wasCanceled) {
        // wasCanceled only adds a " (canceled)" suffix; the line is logged at error level either
        // way.
        Log.e(TAG, prefix(eventTime) + "loadError " + loadEventInfo.uri + (wasCanceled ? " (canceled)" : ""), e);
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        log(eventTime, "downstreamFormat", Format.toLogString(mediaLoadData.trackFormat));
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        log(eventTime, "audioInputFormat", Format.toLogString(format));
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        log(eventTime, "videoInputFormat", Format.toLogString(format));
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        log(eventTime, "audioDecoderInitialized", decoderName);
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        log(eventTime, "videoDecoderInitialized", decoderName);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Only width and height are logged, as in "videoSize 1920x1080"; rotation and pixel aspect
        // ratio are dropped.
        log(eventTime, "videoSize", width + "x" + height);
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // elapsedMs is not logged, so the line gives a count but no rate.
        log(eventTime, "droppedFrames", String.valueOf(droppedFrames));
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // Only the estimate is logged, with " bps" appended; total load time and total bytes are
        // dropped.
        log(eventTime, "bandwidthEstimate", bitrateEstimate + " bps");
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        Log.e(TAG, prefix(eventTime) + "drmSessionManagerError", error);
    }

    @Override
    public void onAudioSinkError(EventTime eventTime, Exception audioSinkError) {
        Log.e(TAG, prefix(eventTime) + "audioSinkError", audioSinkError);
    }

    @Override
    public void onPlayerReleased(EventTime eventTime) {
        log(eventTime, "released", "");
    }

    private static void log(EventTime eventTime, String event, String details) {
        // A space goes in only before non-empty details, so "seekStarted" and "released" end with
        // the event name.
        Log.d(TAG, prefix(eventTime) + event + (details.isEmpty() ? "" : " " + details));
    }

    private static String prefix(EventTime eventTime) {
        // A null eventTime gives an empty prefix instead of throwing, so the event is still
        // logged.
        if (eventTime == null) {
            return "";
        }
        // Locale.US keeps the digits ASCII whatever the device locale. For example, realtime 1200,
        // position 5000 and buffered 3000 give "[1200 ms, pos 5000 ms, buffered 3000 ms] ", with
        // the trailing space separating it from the event name.
        return String.format(Locale.US, "[%d ms, pos %d ms, buffered %d ms] ",
                eventTime.realtimeMs, eventTime.currentPlaybackPositionMs, eventTime.totalBufferedDurationMs);
    }

    private static String stateName(int state) {
        // Uses the fully qualified ExoPlayer Player constants, because the simple name Player in
        // this package refers to tv.caldalin.smlexoplayer.Player.
        switch (state) {
            case com.google.android.exoplayer2.Player.STATE_IDLE:
                return "IDLE";
            case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                return "BUFFERING";
            case com.google.android.exoplayer2.Player.STATE_READY:
                return "READY";
            case com.google.android.exoplayer2.Player.STATE_ENDED:
                return "ENDED";
            default:
                // Any other value prints as its number, so an unexpected state still shows up in
                // the log.
                return String.valueOf(state);
        }
    }
}
