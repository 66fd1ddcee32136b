/*
 * Runs a single ExoPlayer at a time and turns its positions, tracks, errors and analytics into
 * calls on the package's Player listener types. prepare releases any earlier player and stores the
 * new PlayArgs. applyPlayArgs then either uses the given media type or infers it asynchronously,
 * and onContentTypeKnown builds the player, restores surface, volume, repeat and track choices,
 * optionally seeks, and sets the media source. Positions pass through PositionAdapter in relative
 * and absolute form. While seeks or preparation are not yet acknowledged, the getters report a
 * masking position instead. The inner ComponentListener updates shared state (timeline, formats,
 * decoder counters, acknowledgement count) and forwards events to ordinary and debug listeners.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoTimeoutException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegLibrary;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.caldalin.smlexoplayer.ads.AdsProvider;
import tv.caldalin.smlexoplayer.ads.ManifestAdsProvider;
import tv.caldalin.smlexoplayer.source.MulticastMediaSource;
import tv.caldalin.smlexoplayer.util.Clock;
import tv.caldalin.smlexoplayer.util.PlayerUtil;

/**
 * Holds at most one SimpleExoPlayer in player. Most methods that need it return a fallback such as
 * C.TIME_UNSET, 0, -2, null or STATE_IDLE while it is absent, so they can be called before prepare
 * and after release.
 */
class PlayerImpl {

    private static final String TAG = "SmlExoPlayerImpl";

    /**
     * Buffer-for-playback values passed to DefaultLoadControl in initPlayer: playback starts once
     * 2500 ms is buffered and resumes after a rebuffer once 5000 ms is buffered.
     * DEFAULT_MIN_BUFFER_MS also serves as the staleness threshold in maybeSetupLiveLag.
     */
    private static final int DEFAULT_MIN_BUFFER_MS = 2500;
    private static final int DEFAULT_MIN_REBUFFER_MS = 5000;
    /**
     * Multicast content uses 100 ms for both thresholds, so playback starts and resumes as soon as
     * a small amount of data is buffered.
     */
    private static final int MULTICAST_MIN_BUFFER_MS = 100;
    private static final int MULTICAST_MIN_REBUFFER_MS = 100;

    /**
     * Static and set by setDebugLogsEnabled, so enabling debug logs through one instance turns
     * them on for every instance in the process.
     */
    private static boolean DEBUG;
    private static final boolean DEBUG_POSITION_EXTRA = false;
    private static final boolean DEBUG_DASH_DOWNLOADING = false;

    /**
     * Lag used by getLiveLag for live content before maybeSetupLiveLag has computed one. It is
     * returned negated, so the assumed live position sits 30000 ms before the offset clock's
     * current time.
     */
    private static final int DEFAULT_LIVE_LAG_VALUE_MS = 30000;
    /**
     * Shared empty array used whenever there are no ad regions, so the ad region getters never
     * return null.
     */
    private static final Player.AdRegion NO_AD_REGIONS[] = new Player.AdRegion[0];

    static {
        // Registers the native library names for the FFmpeg extension once, when the class loads,
        // before any player or renderer is built.
        FfmpegLibrary.setLibraries("avutil_sml", "swresample_sml", "avcodec_sml", "ffmpeg_sml");
    }

    private final Context context;
    /**
     * Copy-on-write lists let callbacks iterate while listeners are added or removed, even from
     * inside a callback, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Player.Listener> listeners;
    private final CopyOnWriteArrayList<DebugListener> debugListeners;
    private final CopyOnWriteArrayList<Player.TextOutput> textOutputs;
    private final CopyOnWriteArrayList<Player.MetadataOutput> metadataOutputs;
    /**
     * Built once from the application label. It is handed to MediaSourceBuilder and used for
     * content-type inference when PlayArgs carries no user agent.
     */
    private final String defaultUserAgent;
    /**
     * Builds the media source for each prepare and is reset whenever the internal player is
     * released; getStreamStatistics also reads multicast counters from the source it last built.
     */
    private final MediaSourceBuilder mediaSourceBuilder;
    private final PositionAdapter positionAdapter;
    private final StreamStatistics stats;
    /**
     * Identifies the current prepare. Asynchronous content-type results carry the id they were
     * started with and are ignored by onContentTypeKnown once it no longer matches.
     */
    private int mSessionId;
    private final TracksAdapter tracksAdapter;
    private final ComponentListener componentListener;
    /**
     * At most one of surface, surfaceHolder and textureView is non-null, because each setter
     * clears the other two. onContentTypeKnown attaches whichever is set to a newly built player.
     */
    private DelegatingSurfaceHolder surfaceHolder;
    private TextureView textureView;

    /**
     * Last pair sent through onPlayerStateChanged; maybeReportPlayerState compares against it to
     * suppress duplicate notifications.
     */
    private int lastReportedPlaybackState;
    private boolean lastReportedPlayWhenReady;

    /**
     * Scratch window reused for timeline queries in the outer class; ComponentListener keeps its
     * own so callbacks do not overwrite it.
     */
    private final Timeline.Window window;
    /**
     * Latest timeline delivered to onTimelineChanged. Neither prepare nor release clears it.
     * getStreamStatistics, maybeSetupLiveLag and rebuildAdRegions read this field rather than the
     * player's timeline.
     */
    private Timeline timeline;
    /**
     * Decoder counters and formats are filled by the analytics enable and format-change callbacks
     * and cleared when the matching renderer is disabled.
     */
    private DecoderCounters videoDecoderCounters;
    private DecoderCounters audioDecoderCounters;
    private Format videoFormat;
    private Format audioFormat;
    private Surface surface;
    private boolean isMuted;
    private float volumeLevel;
    /**
     * Set from the content type handed to onContentTypeKnown and reset to MEDIATYPE_UNKNOWN by
     * prepare. initPlayer compares it with MEDIATYPE_MULTICAST and getStreamStatistics with the
     * C.TYPE_* values.
     */
    private int contentMediaType;
    /**
     * Requested play state, kept even while no player exists, so getPlayWhenReady reports it and
     * the next built player receives it.
     */
    private boolean playWhenReady;
    private boolean repeatEnabled;
    /**
     * Set when the player reaches STATE_READY and cleared by stop or a new media source.
     * setPlayWhenReady only repositions on a resume while it is true.
     */
    private boolean playbackStartedAfterPrepare;
    private SimpleExoPlayer player;
    /**
     * Live lag in ms relative to offsetClock's current time, normally negative. It stays
     * C.TIME_UNSET until maybeSetupLiveLag finds enough information on a live timeline.
     */
    private long liveLag;
    private Player.PlayArgs playArgs;
    /**
     * Clock shifted by PlayArgs.globalTimeOffsetMs. Absolute positions, live positions and
     * requested negative offsets are all measured against its current time.
     */
    private Clock offsetClock;
    private BandwidthMeter bandwidthMeter;
    private TransferListener transferListener;
    private AdsProvider adsProvider;
    /**
     * Relative and absolute ad regions are rebuilt together by rebuildAdRegions, so the two arrays
     * always have the same length and matching durations.
     */
    private Player.AdRegion[] adRegions;
    private Player.AdRegion[] adRegionsAbsolute;
    /**
     * SystemClock.elapsedRealtime at which live ad regions were last built or shifted. It is
     * C.TIME_UNSET when the regions do not need shifting over time.
     */
    private long adSetupElapsedTimeMs;
    private long maskingAbsolutePositionMs;  // absolute position we're trying to report as re-positioning to some absolute value is in progress
    /**
     * Number of seek or prepare acknowledgements still awaited; while it is positive the position
     * getters report the masking position. Seek discontinuities and first rendered frames
     * decrement it, and STATE_IDLE, or STATE_READY without a video format, resets it to zero.
     */
    private int pendingOperationAcks;
    /**
     * Created anew for each media source; onTimelineChanged toggles its error ignoring and
     * maybeOverrideError asks it to classify source errors.
     */
    private DynamicLoadErrorHandlingPolicy loadErrorHandlingPolicy;
    /**
     * Format most recently reported by default-type or video-type downstream loads, used as the
     * downloading bitrate in statistics.
     */
    private Format dowloadingFormat;

    @SuppressWarnings("unused")
    PlayerImpl(Context context) {
        Log.i(TAG, "Init SmlExoPlayer 2.14.3.18");

        this.context = context;

        // Session ids start at 0; applyPlayArgs advances the id before each content-type lookup.
        mSessionId = 0;
        componentListener = new ComponentListener();
        listeners = new CopyOnWriteArrayList<>();
        debugListeners = new CopyOnWriteArrayList<>();
        textOutputs = new CopyOnWriteArrayList<>();
        metadataOutputs = new CopyOnWriteArrayList<>();
        // Starts as idle, matching what getPlaybackState returns with no player, so the first
        // maybeReportPlayerState only fires if play-when-ready differs.
        lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
        window = new Timeline.Window();
        positionAdapter = new PositionAdapter();
        tracksAdapter = new TracksAdapter();
        stats = new StreamStatistics();

        isMuted = false;
        volumeLevel = 1.0f;
        contentMediaType = Player.MEDIATYPE_UNKNOWN;
        playWhenReady = false;

        // Starts with empty ad state so adRegions, adRegionsAbsolute and adsProvider are non-null
        // before any prepare.
        resetAds();

        defaultUserAgent = Util.getUserAgent(
                context, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        // new Handler() binds to the looper of the constructing thread, and Android's Handler()
        // fails on a thread without a looper, so the constructor must run on such a thread.
        mediaSourceBuilder = new MediaSourceBuilder(context, new Handler(), componentListener, defaultUserAgent);
    }

    @SuppressWarnings("unused")
    void addListener(Player.Listener listener) {
        // Listener lists allow duplicates; a listener added twice is called twice per event and
        // remove drops one occurrence.
        listeners.add(listener);
    }

    @SuppressWarnings("unused")
    void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    @SuppressWarnings("unused")
    void addDebugListener(DebugListener listener) {
        debugListeners.add(listener);
    }

    @SuppressWarnings("unused")
    void removeDebugListener(DebugListener listener) {
        debugListeners.remove(listener);
    }

    @SuppressWarnings("unused")
    void addTextOutput(Player.TextOutput listener) {
        textOutputs.add(listener);
    }

    @SuppressWarnings("unused")
    void removeTextOutput(Player.TextOutput listener) {
        textOutputs.remove(listener);
    }

    @SuppressWarnings("unused")
    void addMetadataOutput(Player.MetadataOutput listener) {
        metadataOutputs.add(listener);
    }

    @SuppressWarnings("unused")
    void removeMetadataOutput(Player.MetadataOutput listener) {
        metadataOutputs.remove(listener);
    }

    @SuppressWarnings("unused")
    void setVideoSurface(Surface surface) {
        // The surface is stored even without a player so it can be attached later. The holder and
        // texture view are cleared because only one video output is kept.
        this.surface = surface;
        surfaceHolder = null;
        textureView = null;
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @SuppressWarnings("unused")
    void clearVideoSurface(Surface surface) {
        // Clears only when the given surface is the current one, so a stale caller cannot detach a
        // newer output; null is ignored.
        if (surface != null && surface == this.surface) {
            setVideoSurface(null);
        }
    }

    @SuppressWarnings("unused")
    void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        surface = null;
        // The holder is wrapped in a DelegatingSurfaceHolder built with a handler for the current
        // thread's looper or the main looper. clearVideoSurfaceHolder therefore compares against
        // the wrapper's target holder, not the wrapper.
        this.surfaceHolder = surfaceHolder == null ? null : new DelegatingSurfaceHolder(surfaceHolder, Util.createHandlerForCurrentOrMainLooper());
        textureView = null;
        if (player != null) {
            player.setVideoSurfaceHolder(this.surfaceHolder);
        }
    }

    @SuppressWarnings("unused")
    void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (surfaceHolder != null && this.surfaceHolder != null && surfaceHolder == this.surfaceHolder.getTargetHolder()) {
            setVideoSurfaceHolder(null);
        }
    }

    @SuppressWarnings("unused")
    void setVideoSurfaceView(SurfaceView surfaceView) {
        // Routes through the view's holder, so a SurfaceView and its own holder are
        // interchangeable when clearing.
        setVideoSurfaceHolder(surfaceView == null ? null : surfaceView.getHolder());
    }

    @SuppressWarnings("unused")
    void clearVideoSurfaceView(SurfaceView surfaceView) {
        clearVideoSurfaceHolder(surfaceView == null ? null : surfaceView.getHolder());
    }

    @SuppressWarnings("unused")
    void setVideoTextureView(TextureView textureView) {
        // Like the other setters, this clears the competing outputs before storing the texture
        // view and passing it to a live player.
        surface = null;
        surfaceHolder = null;
        this.textureView = textureView;
        if (player != null) {
            player.setVideoTextureView(textureView);
        }
    }

    @SuppressWarnings("unused")
    void clearVideoTextureView(TextureView textureView) {
        // Clears only when the given view is the one currently stored; null is ignored.
        if (textureView != null && textureView == this.textureView) {
            setVideoTextureView(null);
        }
    }

    @SuppressWarnings("unused")
    void setMute(boolean mute) {
        // Muting sends 0 to the player but leaves volumeLevel untouched, so unmuting restores the
        // previous level. For example, volume 0.6 followed by mute and unmute sends 0.0 and then
        // 0.6.
        isMuted = mute;
        if (player != null) {
            player.setVolume(isMuted ? 0f : volumeLevel);
        }
    }

    @SuppressWarnings("unused")
    boolean getMute() {
        return isMuted;
    }

    @SuppressWarnings("unused")
    void setVolume(float volume) {
        // While muted the new level is only stored: setVolume(0.5) with mute on sends 0 and keeps
        // 0.5 for the next unmute.
        volumeLevel = volume;
        if (player != null) {
            player.setVolume(isMuted ? 0f : volume);
        }
    }

    @SuppressWarnings("unused")
    float getVolume() {
        return volumeLevel;
    }

    void setRepeatMode(boolean repeatMode) {
        // Stored so onContentTypeKnown can apply REPEAT_MODE_ALL to the next built player as well.
        repeatEnabled = repeatMode;
        if (player != null) {
            player.setRepeatMode(repeatMode ? ExoPlayer.REPEAT_MODE_ALL : ExoPlayer.REPEAT_MODE_OFF);
        }
    }

    boolean getRepeatMode() {
        return repeatEnabled;
    }

    @SuppressWarnings("unused")
    int getTrackCount(int rendererIndex) {
        // Track getters return 0, null or -2 while no player exists, rather than consulting
        // tracksAdapter state left from an earlier player.
        return player == null ? 0 : tracksAdapter.getTrackCount(rendererIndex);
    }

    @SuppressWarnings("unused")
    Player.TrackInfo getTrackInfo(int rendererIndex, int groupIndex) {
        return player == null ? null : tracksAdapter.getTrackInfo(rendererIndex, groupIndex);
    }

    @SuppressWarnings("unused")
    int getSelectedTrack(int rendererIndex, boolean pending) {
        return player == null ? -2 : tracksAdapter.getSelectedTrack(rendererIndex, pending);
    }

    @SuppressWarnings("unused")
    void setSelectedTrack(int rendererIndex, int groupIndex) {
        // Unlike the getters, this passes straight to tracksAdapter without checking for a player,
        // along with the static DEBUG flag.
        tracksAdapter.setSelectedTrack(rendererIndex, groupIndex, DEBUG);
    }

    @SuppressWarnings("unused")
    int getPlayingTrack(int rendererIndex) {
        return player == null ? -2 : tracksAdapter.getPlayingTrack(rendererIndex);
    }

    @SuppressWarnings("unused")
    Format getVideoFormat() {
        return videoFormat;
    }

    @SuppressWarnings("unused")
    Format getAudioFormat() {
        return audioFormat;
    }

    @SuppressWarnings("unused")
    DecoderCounters getVideoDecoderCounters() {
        return videoDecoderCounters;
    }

    @SuppressWarnings("unused")
    DecoderCounters getAudioDecoderCounters() {
        return audioDecoderCounters;
    }

    @SuppressWarnings("unused")
    void prepare(Player.PlayArgs args) {
        // Order matters. The old player is released and the track, ad and video-format state is
        // cleared before maybeReportPlayerState reports the player-less state. Only then are the
        // new arguments applied.
        releaseInternalPlayer();
        tracksAdapter.reset();
        resetAds();
        videoFormat = null;
        maybeReportPlayerState();
        // Volume returns to 1.0 for each prepare, but the mute flag, the video output, repeat mode
        // and playWhenReady carry over.
        volumeLevel = 1.0f;
        contentMediaType = Player.MEDIATYPE_UNKNOWN;
        playArgs = args;
        // This may build the player synchronously, or only later once asynchronous content-type
        // inference calls back.
        applyPlayArgs();
    }

    @SuppressWarnings("unused")
    void setPlayWhenReady(boolean newPlayWhenReady) {
        playWhenReady = newPlayWhenReady;
        if (player != null) {
            // Runs only for a resume, where the player is paused and the request is to play, after
            // playback has reached READY. The first start after prepare never repositions here.
            if (playbackStartedAfterPrepare && playWhenReady && !player.getPlayWhenReady()) {
                // we're behind our timeline's window and should reposition
                Timeline timeline = player.getCurrentTimeline();
                if (!timeline.isEmpty()) {
                    // Maps the currently reported position, which may itself be a masking
                    // position, back into the present timeline. It seeks only when that lands in a
                    // window other than the current one, or yields C.TIME_UNSET.
                    Pair<Integer, Long> positionInfo = positionAdapter.requestPosition(timeline, getCurrentPosition());
                    if (positionInfo.first != player.getCurrentWindowIndex()
                            || positionInfo.second == C.TIME_UNSET) {
                        // This repositioning awaits a single acknowledgement. The masking position
                        // is set to the target's absolute time so the getters report it until the
                        // seek settles.
                        pendingOperationAcks++;
                        maskingAbsolutePositionMs = positionAdapter.reportPositionAbsolute(timeline, positionInfo.first, positionInfo.second);
                        Log.i(TAG, "We're behind our timeline's window on resuming. Need to reposition to window " + positionInfo.first + " and position " + positionInfo.second + " ms. Set masking absolute position to " + PlayerUtil.printAbsTime(maskingAbsolutePositionMs));
                        player.seekTo(positionInfo.first, positionInfo.second);
                    }
                }
            }
            // Applied after any repositioning seek has been issued.
            player.setPlayWhenReady(newPlayWhenReady);
        }
    }

    @SuppressWarnings("unused")
    void seekTo(long positionMs) {
        if (player == null) return;
        long liveLag = getLiveLag();
        // Live relative positions are measured in the same space as the live lag, and a request
        // beyond the lag is clamped. For example, with a lag of -30000, a request of -10000 seeks
        // to -30000.
        if (liveLag != C.TIME_UNSET && positionMs > liveLag) positionMs = liveLag;
        Timeline timeline = player.getCurrentTimeline();
        Pair<Integer, Long> positionInfo = positionAdapter.requestPosition(timeline, positionMs);
        if (DEBUG) {
            Log.i(TAG, "Request position " + positionInfo.second + " in window " + positionInfo.first + ", rel=" + positionMs + ", abs=" + PlayerUtil.printAbsTime(positionMs + offsetClock.getCurrentTimeMs()));
        }
        // A seek made with nothing pending expects two acknowledgements: the seek discontinuity
        // and the next rendered first frame. Each further seek while some are still pending adds
        // one, so two quick seeks from zero give 2 and then 3.
        pendingOperationAcks += pendingOperationAcks == 0 ? 2 : 1;
        // The masking value is the absolute time of the resolved window position, so both relative
        // and absolute getters report the target until it is acknowledged.
        maskingAbsolutePositionMs = positionAdapter.reportPositionAbsolute(timeline, positionInfo.first, positionInfo.second);
        player.seekTo(positionInfo.first, positionInfo.second);
    }

    @SuppressWarnings("unused")
    void seekToAbs(long positionAbsMs) {
        if (player == null) return;
        long livePositionAbs = getLivePositionAbs();
        // Absolute requests past the live position are clamped to it. For example, with the clock
        // at 500000 and a lag of -30000, anything later than 470000 becomes 470000.
        if (livePositionAbs != C.TIME_UNSET && positionAbsMs > livePositionAbs) positionAbsMs = livePositionAbs;
        Timeline timeline = player.getCurrentTimeline();
        Pair<Integer, Long> positionInfo = positionAdapter.requestPositionAbsolute(timeline, positionAbsMs);
        if (DEBUG) {
            Log.i(TAG, "Request absolute position " + positionInfo.second + " in window " + positionInfo.first + ", abs=" + PlayerUtil.printAbsTime(positionAbsMs));
        }
        // Same acknowledgement accounting as seekTo.
        pendingOperationAcks += pendingOperationAcks == 0 ? 2 : 1;
        maskingAbsolutePositionMs = positionAdapter.reportPositionAbsolute(timeline, positionInfo.first, positionInfo.second);
        player.seekTo(positionInfo.first, positionInfo.second);
    }

    @SuppressWarnings("unused")
    void stop() {
        stop(false);
    }

    @SuppressWarnings("unused")
    void stop(boolean reset) {
        if (player == null) return;
        // playbackStartedAfterPrepare is cleared so a later resume does not trigger the
        // repositioning in setPlayWhenReady. stop(true) also seeks to position 0 of the current
        // window.
        player.stop();
        playbackStartedAfterPrepare = false;
        if (reset) {
            player.seekTo(0);
        }
    }

    @SuppressWarnings("unused")
    void release() {
        // Unlike prepare, release also forgets the video output, so a later prepare needs a new
        // surface, holder or texture view.
        releaseInternalPlayer();
        tracksAdapter.reset();
        resetAds();
        surface = null;
        surfaceHolder = null;
        textureView = null;
    }

    @SuppressWarnings("unused")
    int getPlaybackState() {
        return player != null ? player.getPlaybackState() : ExoPlayer.STATE_IDLE;
    }

    @SuppressWarnings("unused")
    long getCurrentPosition() {
        if (player == null) return C.TIME_UNSET;
        Timeline timeline = player.getCurrentTimeline();
        long result;
        // While the timeline is empty or acknowledgements are pending, the masking position is
        // reported instead of the player's own position.
        if (shouldMaskPosition()) {
            result = getMaskingRelativePositionMs();
            if (DEBUG) {
                Log.i(TAG, "Report masking position " + result + " (absolute " + PlayerUtil.printAbsTime(maskingAbsolutePositionMs) + ")");
            }
        } else {
            int windowIndex = player.getCurrentWindowIndex();
            long position = player.getCurrentPosition();
            // PositionAdapter turns the window index and in-window position into the position
            // space exposed to callers.
            result = positionAdapter.reportPosition(timeline, windowIndex, position);
            if (DEBUG) {
                long tmp = positionAdapter.reportPositionAbsolute(timeline, windowIndex, position);
                long windowStartTimeMs = timeline.isEmpty() ? 0 : timeline.getWindow(windowIndex, window).windowStartTimeMs;
                long liveLag = getLiveLag();
                Log.i(TAG, "Report " + result + " (absolute " + PlayerUtil.printAbsTime(tmp) + ") for position " + position + " in window " + windowIndex + " starting on " + (windowStartTimeMs == C.TIME_UNSET ? "(unset)" : PlayerUtil.printAbsTime(windowStartTimeMs)) + " buffered " + player.getTotalBufferedDuration() + " livelag " + (liveLag != C.TIME_UNSET ? liveLag : "(unset)"));
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    long getCurrentPositionAbs() {
        if (player == null) return C.TIME_UNSET;
        Timeline timeline = player.getCurrentTimeline();
        long result;
        // Same masking rule as getCurrentPosition, but the masking value is reported in absolute
        // form.
        if (shouldMaskPosition()) {
            result = getMaskingAbsolutePositionMs();
            if (DEBUG) {
                Log.i(TAG, "Report masking absolute position " + PlayerUtil.printAbsTime(result));
            }
        } else {
            int windowIndex = player.getCurrentWindowIndex();
            long position = player.getCurrentPosition();
            // Same window and position pair as getCurrentPosition, converted to absolute time
            // instead.
            result = positionAdapter.reportPositionAbsolute(timeline, windowIndex, position);
            if (DEBUG) {
                long windowStartTimeMs = timeline.isEmpty() ? 0 : timeline.getWindow(windowIndex, window).windowStartTimeMs;
                long livePositionAbs = getLivePositionAbs();
                Log.i(TAG, "Report absolute " + PlayerUtil.printAbsTime(result) + " for position " + position + " in window " + windowIndex + " starting on " + (windowStartTimeMs == C.TIME_UNSET ? "(unset)" : PlayerUtil.printAbsTime(windowStartTimeMs)) + " buffered " + player.getTotalBufferedDuration() + " liveposition " + (livePositionAbs != C.TIME_UNSET ? livePositionAbs : "(unset)"));
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    long getMediaStartTime() {
        // Media start and duration come from PositionAdapter on the player's current timeline, and
        // are C.TIME_UNSET with no player.
        return player == null ? C.TIME_UNSET : positionAdapter.reportMediaStartTime(player.getCurrentTimeline());
    }

    @SuppressWarnings("unused")
    long getMediaStartTimeAbs() {
        return player == null ? C.TIME_UNSET : positionAdapter.reportMediaStartTimeAbsolute(player.getCurrentTimeline());
    }

    @SuppressWarnings("unused")
    long getDuration() {
        return player == null ? C.TIME_UNSET : positionAdapter.reportDuration(player.getCurrentTimeline());
    }

    @SuppressWarnings("unused")
    long getBufferedPosition() {
        if (player == null) return C.TIME_UNSET;
        Timeline timeline = player.getCurrentTimeline();
        // Buffered position follows the same masking rule. During a seek it therefore equals the
        // masked current position, and getStreamStatistics reports a buffer of zero.
        return shouldMaskPosition() ? getMaskingRelativePositionMs() :
                positionAdapter.reportPosition(timeline, player.getCurrentWindowIndex(), player.getBufferedPosition());
    }

    @SuppressWarnings("unused")
    long getBufferedPositionAbs() {
        if (player == null) return C.TIME_UNSET;
        Timeline timeline = player.getCurrentTimeline();
        // Absolute buffered position, masked the same way as getCurrentPositionAbs.
        return shouldMaskPosition() ? getMaskingAbsolutePositionMs() :
                positionAdapter.reportPositionAbsolute(timeline, player.getCurrentWindowIndex(), player.getBufferedPosition());
    }

    @SuppressWarnings("unused")
    long getLiveLag() {
        if (player == null) return C.TIME_UNSET;
        // Returns C.TIME_UNSET for non-live timelines and -30000 for live content whose lag is not
        // yet known; otherwise it returns the computed lag.
        if (!PlayerUtil.isLive(player.getCurrentTimeline(), window)) return C.TIME_UNSET;
        if (liveLag == C.TIME_UNSET) return -DEFAULT_LIVE_LAG_VALUE_MS;
        return liveLag;
    }

    long getLivePositionAbs() {
        long liveLag = getLiveLag();
        // Turns the live lag into an absolute time on offsetClock. For example, a lag of -30000
        // with the clock at 500000 gives 470000.
        if (liveLag != C.TIME_UNSET) return liveLag + offsetClock.getCurrentTimeMs();
        return C.TIME_UNSET;
    }

    @SuppressWarnings("unused")
    int getBufferedPercentage() {
        return player == null ? 0 : player.getBufferedPercentage();
    }

    @SuppressWarnings("unused")
    boolean getPlayWhenReady() {
        // Without a player, this returns the stored request so callers see what the next player
        // will receive.
        return player == null ? playWhenReady : player.getPlayWhenReady();
    }

    @SuppressWarnings("unused")
    StreamStatistics getStreamStatistics() {
        if (playArgs != null) {
            // Live is reported only when the stored timeline is live, live pause is off, and the
            // start offset is unset or non-negative.
            boolean isLive = timeline != null && PlayerUtil.isLive(timeline, window) && !playArgs.pauseLive && (playArgs.offsetMs == C.TIME_UNSET || playArgs.offsetMs >= 0);
            switch (contentMediaType) {
                case C.TYPE_HLS:
                    stats.sourceType = isLive ? StreamStatistics.SOURCE_TYPE_HLS_LIVE : StreamStatistics.SOURCE_TYPE_HLS;
                    break;
                case C.TYPE_DASH:
                    stats.sourceType = isLive ? StreamStatistics.SOURCE_TYPE_DASH_LIVE : StreamStatistics.SOURCE_TYPE_DASH;
                    break;
                case C.TYPE_OTHER:
                    stats.sourceType = playArgs.uri != null && playArgs.uri.startsWith("file://") ? StreamStatistics.SOURCE_TYPE_FILE : StreamStatistics.SOURCE_TYPE_HTTP;
                    break;
            }
        } else {
            stats.sourceType = StreamStatistics.SOURCE_TYPE_NONE;
        }
        if (videoFormat != null) {
            stats.playingBitrate = videoFormat.bitrate;
            stats.videoBitrate = videoFormat.bitrate;
            // Frame rate is stored in thousandths, so 29.97 fps becomes 29970. A frame rate of
            // Format.NO_VALUE (-1) becomes 0.
            stats.videoStreamFrameRate = videoFormat.frameRate == -1 ? 0 : (int) (videoFormat.frameRate * 1000);
            stats.videoWidth = videoFormat.width;
            stats.videoHeight = videoFormat.height;
        } else {
            // Without a video format the playing bitrate is -1, while the other video fields fall
            // to 0.
            stats.playingBitrate = -1;
            stats.videoBitrate = 0;
            stats.videoStreamFrameRate = 0;
            stats.videoWidth = 0;
            stats.videoHeight = 0;
        }
        if (audioFormat != null) {
            stats.audioBitrate = audioFormat.bitrate;
        } else {
            stats.audioBitrate = 0;
        }
        // The downloading bitrate prefers the last downstream video format, falls back to the
        // playing video format, and is -1 when neither exists.
        if (dowloadingFormat != null) {
            stats.downloadingBitrate = dowloadingFormat.bitrate;
        } else if (videoFormat != null) {
            stats.downloadingBitrate = videoFormat.bitrate;
        } else {
            stats.downloadingBitrate = -1;
        }
        // Available bitrates come from renderer index 1. With several groups, the first group
        // whose adaptive track indices include the playing track supplies the bitrate of each of
        // its adaptive tracks, sorted ascending; entries without a format stay 0.
        int trackCount = getTrackCount(1);
        if (trackCount > 1) {
            int pt = getPlayingTrack(1);
            for (int i = 0; i < trackCount; i++) {
                Player.TrackInfo ti = getTrackInfo(1, i);
                if (ti.adaptiveTrackIndices != null) {
                    boolean bpt = false;
                    for (int j = 0; j < ti.adaptiveTrackIndices.length; j++) {
                        if (ti.adaptiveTrackIndices[j] == pt) {
                            bpt = true;
                            break;
                        }
                    }
                    if (bpt) {
                        stats.availableBitrates = new int[ti.adaptiveTrackIndices.length];
                        for (int j = 0; j < stats.availableBitrates.length; j++) {
                            Player.TrackInfo adaptiveTrackInfo = getTrackInfo(1, ti.adaptiveTrackIndices[j]);
                            if (adaptiveTrackInfo.format != null) {
                                stats.availableBitrates[j] = adaptiveTrackInfo.format.bitrate;
                            }
                        }
                        Arrays.sort(stats.availableBitrates);
                        break;
                    }
                }
            }
        } else if (trackCount == 1) {
            stats.availableBitrates = new int[1];
            stats.availableBitrates[0] = getTrackInfo(1, 0).format.bitrate;
        } else {
            stats.availableBitrates = null;
        }
        // Buffer duration is in seconds: buffered 12000 ms at position 4000 ms gives 8.0.
        stats.bufferDuration = (getBufferedPosition() - getCurrentPosition()) / 1000.0;
        // The bitrate estimate is narrowed to int, and is 0 before initPlayer has created a
        // bandwidth meter.
        stats.inputBitrate = bandwidthMeter != null ? (int) bandwidthMeter.getBitrateEstimate() : 0;
        if (videoDecoderCounters != null) {
            stats.videoPicturesDisplayedCount = videoDecoderCounters.renderedOutputBufferCount;
            stats.videoPicturesDroppedCount = videoDecoderCounters.droppedBufferCount;
        } else {
            stats.videoPicturesDisplayedCount = 0;
            stats.videoPicturesDroppedCount = 0;
        }
        // Continuity and overrun counters are zero unless the original source is a
        // MulticastMediaSource with the matching statistics available.
        stats.sourceVideoContinuityCounterCount = 0;
        stats.sourceAudioContinuityCounterCount = 0;
        stats.sourceOverrunCount = 0;
        MediaSource mediaSource = mediaSourceBuilder.getOriginalMediaSource();
        if (mediaSource instanceof MulticastMediaSource) {
            MulticastMediaSource multicastMediaSource = (MulticastMediaSource)mediaSource;
            if (multicastMediaSource.getExtractorStats() != null) {
                stats.sourceVideoContinuityCounterCount = multicastMediaSource.getExtractorStats().videoContinuityCounterErrors;
                stats.sourceAudioContinuityCounterCount = multicastMediaSource.getExtractorStats().audioContinuityCounterErrors;
            }
            if (multicastMediaSource.getDataSourceStats() != null) {
                stats.sourceOverrunCount = multicastMediaSource.getDataSourceStats().overrunCount;
            }
        }
        return stats;
    }

    @SuppressWarnings("unused")
    Player.AdRegion[] getAdRegions() {
        // For live content, relative ad starts move back as time passes. Once more than 500 ms has
        // elapsed since the last shift, every start moves back by the full elapsed time: a start
        // of 10000 read 800 ms later becomes 9200.
        if (adSetupElapsedTimeMs != C.TIME_UNSET) {
            long now = SystemClock.elapsedRealtime();
            long diff = now - adSetupElapsedTimeMs;
            if (diff > 500) {
                // Entries are replaced inside the stored array, and that same array is returned to
                // the caller.
                for (int i = 0; i < adRegions.length; i++) {
                    adRegions[i] = new Player.AdRegion(adRegions[i].startTimeMs - diff, adRegions[i].durationMs);
                }
                adSetupElapsedTimeMs = now;
            }
        }
        return adRegions;
    }

    @SuppressWarnings("unused")
    Player.AdRegion[] getAdRegionsAbsolute() {
        // Absolute regions do not depend on elapsed time, so they are returned without shifting.
        return adRegionsAbsolute;
    }

    @SuppressWarnings("unused")
    void setDebugLogsEnabled(boolean enabled) {
        DEBUG = enabled;
    }

    int getCurrentMediaType() {
        return contentMediaType;
    }

    private void onContentTypeKnown(int contentType, int sessionId) {
        // Reached directly from applyPlayArgs, or later as the callback of
        // CustomUtil.inferContentType. The session check discards a result that belongs to an
        // earlier prepare.
        if (sessionId != mSessionId) {
            Log.w(TAG, "got stale contentTypeKnown event, ignoring");
            return;
        }
        contentMediaType = contentType;
        // initPlayer asserts that no player exists; prepare has already released any previous one.
        initPlayer();
        if (player == null) return;
        // The live lag is cleared for each new source so maybeSetupLiveLag computes it again from
        // the coming timelines.
        liveLag = C.TIME_UNSET;
        // Track ids below -2 are normalised before initial selection: video and audio become -1
        // and subtitles become -2. For example, a video id of -7 becomes -1.
        tracksAdapter.applyInitialSelections(getRendererTypes()
                , playArgs.videoTrackId < -2 ? -1 : playArgs.videoTrackId
                , playArgs.audioTrackId < -2 ? -1 : playArgs.audioTrackId
                , playArgs.subtitlesTrackId < -2 ? -2 : playArgs.subtitlesTrackId
                , playArgs.preferredAudioLanguages
                , playArgs.preferredSubtitlesLanguages);
        // The stored play state and video output are applied to the fresh player before the media
        // source is set.
        player.setPlayWhenReady(playWhenReady);
        if (textureView != null) {
            player.setVideoTextureView(textureView);
        } else if (surfaceHolder != null) {
            player.setVideoSurfaceHolder(surfaceHolder);
        } else {
            player.setVideoSurface(surface);
        }
        // A new offset clock is shared by the position adapter, the media source and later live
        // computations in this class.
        Clock.OffsetClock clock = new Clock.OffsetClock(playArgs.globalTimeOffsetMs);
        offsetClock = clock;
        positionAdapter.updateClock(clock);
        // Ads for this source come from a ManifestAdsProvider that is given rebuildAdRegions as
        // its callback; onTimelineChanged feeds it timelines and manifests.
        adsProvider = new ManifestAdsProvider(this::rebuildAdRegions);
        boolean hasInitialOffset = playArgs.offsetMs != C.TIME_UNSET;
        if (hasInitialOffset) {
            // An offset of 0 becomes 1 ms, so the masking value is never 0, which the masking
            // getters read as a request for the live position. A negative offset counts back from
            // the clock, so -60000 at clock 500000 gives 440000. A positive offset is used as is.
            long requestedPositionMs = playArgs.offsetMs == 0 ? 1 : playArgs.offsetMs < 0 ? playArgs.offsetMs + offsetClock.getCurrentTimeMs() : playArgs.offsetMs;
            // The initial seek awaits one acknowledgement.
            pendingOperationAcks++;
            maskingAbsolutePositionMs = requestedPositionMs;
            // The media start hint is added only to the masked value, not to the seek target.
            if (playArgs.mediaStartAbsMsHint != C.TIME_UNSET) maskingAbsolutePositionMs += playArgs.mediaStartAbsMsHint;
            Log.d(TAG, "remember in prepare maskingAbsolutePositionMs as " + PlayerUtil.printAbsTime(maskingAbsolutePositionMs));
            // The seek is issued before any media source is set. Passing resetPosition as false to
            // setMediaSource below keeps this position instead of the default one.
            player.seekTo(0, requestedPositionMs);
        }
        // Each source gets its own policy, which onTimelineChanged switches to ignore errors on
        // live timelines.
        loadErrorHandlingPolicy = new DynamicLoadErrorHandlingPolicy();
        MediaSource mediaSource = mediaSourceBuilder.createMediaSource(playArgs, contentType, offsetClock,
                null, loadErrorHandlingPolicy, transferListener);
        // Setting the source awaits one acknowledgement of its own, so the count is 1 here, or 2
        // when an initial offset was requested.
        pendingOperationAcks++;
        player.setMediaSource(mediaSource, !hasInitialOffset);
        // Cleared so that setPlayWhenReady does not reposition until this source has reached
        // READY.
        playbackStartedAfterPrepare = false;
        if (repeatEnabled) {
            player.setRepeatMode(ExoPlayer.REPEAT_MODE_ALL);
        }
        player.prepare();
        // Volume is applied last and honours the mute flag.
        player.setVolume(isMuted ? 0f : volumeLevel);
    }

    private void maybeReportPlayerState() {
        // The no-argument form reads the current state, which is the idle state and the stored
        // request when no player exists.
        maybeReportPlayerState(getPlayWhenReady(), getPlaybackState());
    }

    private void maybeReportPlayerState(boolean playWhenReady, int playbackState) {
        // Listeners hear only real changes of the play-when-ready and playback-state pair, not
        // repeats.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Player.Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    private boolean shouldMaskPosition() {
        // Calls the player directly, so every caller checks for a null player first.
        return player.getCurrentTimeline().isEmpty() || pendingOperationAcks > 0;
    }

    private long getMaskingRelativePositionMs() {
        long liveLag = getLiveLag();
        // A masking value of 0, the field's initial value, makes live content report the live lag.
        // Otherwise the absolute target is converted into the relative space of the current
        // timeline.
        if (liveLag != C.TIME_UNSET && maskingAbsolutePositionMs == 0) return liveLag;
        Timeline timeline = player.getCurrentTimeline();
        return positionAdapter.convertAbsolutePositionToRelative(timeline, maskingAbsolutePositionMs);
    }

    private long getMaskingAbsolutePositionMs() {
        long livePositionAbs = getLivePositionAbs();
        // Same rule in absolute form: a masking value of 0 on live content reports the live
        // position.
        if (livePositionAbs != C.TIME_UNSET && maskingAbsolutePositionMs == 0) return livePositionAbs;
        return maskingAbsolutePositionMs;
    }

    private void initPlayer() {
        // Throws IllegalStateException if a player already exists, so the caller must release
        // first.
        Assertions.checkState(player == null);
        int minBufferMs = contentMediaType == Player.MEDIATYPE_MULTICAST ? MULTICAST_MIN_BUFFER_MS : DEFAULT_MIN_BUFFER_MS;
        int minRebufferMs = contentMediaType == Player.MEDIATYPE_MULTICAST ? MULTICAST_MIN_REBUFFER_MS : DEFAULT_MIN_REBUFFER_MS;
        // setBufferDurationsMs takes the minimum buffer, maximum buffer, buffer for playback and
        // buffer after rebuffer. The player therefore aims for 50000 ms, starts at 2500 or 100 ms,
        // and resumes at 5000 or 100 ms.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(50000, 50000, minBufferMs, minRebufferMs)
                .build();
        // One meter serves three roles: statistics, the transfer listener later handed to the
        // media source, and the player's bandwidth meter.
        DefaultBandwidthMeter defaultBandwidthMeter = mediaSourceBuilder.getBandwidthMeter(playArgs);
        bandwidthMeter = defaultBandwidthMeter;
        transferListener = defaultBandwidthMeter;
        // The track selector must exist before the builder below fetches it from tracksAdapter.
        tracksAdapter.initTrackSelector(context, playArgs.bandwidthFraction);
        ExtendedRenderersFactory renderersFactory = new ExtendedRenderersFactory(context, playArgs.allowAudioPassThrough);
        // Extension renderers such as the FFmpeg ones are preferred over the platform decoders.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        if (DEBUG) Log.i(TAG, "create exoplayer instance on thread: " + Thread.currentThread().getName());
        player = new SimpleExoPlayer.Builder(context, renderersFactory, tracksAdapter.getTrackSelector()
                , new DefaultMediaSourceFactory(context, new DefaultExtractorsFactory())
                , loadControl, defaultBandwidthMeter, new AnalyticsCollector(com.google.android.exoplayer2.util.Clock.DEFAULT)).build();
        // componentListener is registered for both player and analytics events;
        // releaseInternalPlayer removes both registrations.
        player.addListener(componentListener);
        player.addAnalyticsListener(componentListener);
    }

    private void applyPlayArgs() {
        // prepare must set playArgs before this runs.
        if (playArgs == null) throw new IllegalStateException("Play start args was not set");

        // Each call takes a new session id, so an inference still running for an earlier prepare
        // reports a stale id and is dropped.
        mSessionId = getNextSessionId();

        // An unknown type is inferred from the URI, MIME type and headers first.
        if (playArgs.mediaType != Player.MEDIATYPE_UNKNOWN) {
            onContentTypeKnown(playArgs.mediaType, mSessionId);
        } else {
            String userAgent = playArgs.userAgent;
            // An empty or null user agent falls back to the one built from the application label.
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = defaultUserAgent;
            }
            CustomUtil.inferContentType(playArgs.uri, playArgs.mimeType, userAgent, playArgs.customHttpHeaders, mSessionId, this::onContentTypeKnown);
        }
    }

    private void releaseInternalPlayer() {
        // The player is released before its listeners are detached. mediaSourceBuilder is reset
        // even when no player exists.
        if (player != null) {
            player.release();
            player.removeAnalyticsListener(componentListener);
            player.removeListener(componentListener);
            player = null;
        }

        mediaSourceBuilder.reset();
    }

    private void resetAds() {
        // Both region arrays point at the shared empty array, and the provider becomes the no-op
        // AdsProvider.NONE until onContentTypeKnown installs a real one.
        adRegions = adRegionsAbsolute = NO_AD_REGIONS;
        adsProvider = AdsProvider.NONE;
        adSetupElapsedTimeMs = C.TIME_UNSET;
    }

    private Player.TrackInfo[][] getTrackInfos() {
        // Builds track info for renderer indices 0 to 3 through the public getters, so with no
        // player every row is empty.
        Player.TrackInfo[][] tracks = new Player.TrackInfo[4][];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new Player.TrackInfo[getTrackCount(i)];
            for (int j = 0; j < tracks[i].length; j++) {
                tracks[i][j] = getTrackInfo(i, j);
            }
        }
        return tracks;
    }

    private int[] getSelectedTracks(boolean pending) {
        // Each of the four slots is -2 when no player exists; pending selects between queued and
        // committed selections.
        int[] selectedTracks = new int[4];
        for (int i = 0; i < selectedTracks.length; i++) {
            selectedTracks[i] = getSelectedTrack(i, pending);
        }
        return selectedTracks;
    }

    private int[] getPlayingTracks() {
        // Playing tracks for renderer indices 0 to 3, each -2 without a player.
        int[] playingTracks = new int[4];
        for (int i = 0; i < playingTracks.length; i++) {
            playingTracks[i] = getPlayingTrack(i);
        }
        return playingTracks;
    }

    private long convertRelativePositionToAbsolute(long timeMs) {
        // Without a player the time is returned unchanged.
        return player != null ? positionAdapter.convertRelativePositionToAbsolute(player.getCurrentTimeline(), timeMs) : timeMs;
    }

    private void maybeSetupLiveLag() {
        // Runs on each timeline change, but computes the lag only while it is unset and only for
        // live timelines with at least one window. A live edge known to the media source builder
        // wins, and the lag is that edge minus the clock's current time.
        if (timeline != null && timeline.getWindowCount() > 0 && liveLag == C.TIME_UNSET && PlayerUtil.isLive(timeline, window)) {
            long livePositionAbs = mediaSourceBuilder.getKnownLiveEdgeAbsolutePositionMs();
            if (livePositionAbs != C.TIME_UNSET) {
                liveLag = livePositionAbs - offsetClock.getCurrentTimeMs();
            } else if (timeline.getWindowCount() == 1) {
                timeline.getWindow(0, window);
                if (window.windowStartTimeMs != C.TIME_UNSET && window.getDurationMs() != C.TIME_UNSET && offsetClock.getCurrentTimeMs() - (window.windowStartTimeMs + window.getDurationMs()) > DEFAULT_MIN_BUFFER_MS) {
                    // If neither source applies, the lag stays unset and getLiveLag keeps
                    // returning -30000 until a later timeline allows a computation.
                    liveLag = window.windowStartTimeMs + window.getDefaultPositionMs() - offsetClock.getCurrentTimeMs();
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void rebuildAdRegions(int incrementalUpdate) {
        Player.AdRegion[] oldAdRegionsAbsolute = adRegionsAbsolute;
        // Without a stored timeline or any ads, both arrays return to empty and live shifting
        // stops.
        if (timeline == null || adsProvider.getAdCount() == 0) {
            adRegions = adRegionsAbsolute = NO_AD_REGIONS;
            adSetupElapsedTimeMs = C.TIME_UNSET;
        } else {
            int adCount = adsProvider.getAdCount();
            List<Player.AdRegion> regions = new ArrayList<>(adCount);
            List<Player.AdRegion> regionsAbsolute = new ArrayList<>(adCount);
            // Only live regions get a timestamp, which getAdRegions later uses to shift their
            // relative starts.
            adSetupElapsedTimeMs = PlayerUtil.isLive(timeline, window) ? SystemClock.elapsedRealtime() : C.TIME_UNSET;
            long lastStartMs = Long.MIN_VALUE;
            long lastEndMs = Long.MIN_VALUE;
            for (int i = 0; i < adCount; i++) {
                AdsProvider.AdItem adItem = adsProvider.getAd(i);
                // Each ad is placed by its window index and presentation time, giving a relative
                // start and an absolute start with the same duration.
                long startTimeMs = positionAdapter.reportPosition(timeline, adItem.windowIndex, adItem.presentationTimeMs);
                long startTimeAbsMs = positionAdapter.reportPositionAbsolute(timeline, adItem.windowIndex, adItem.presentationTimeMs);
                long durationMs = adItem.durationMs;
                // An ad starting exactly where the previously kept ad started is skipped.
                if (lastStartMs != startTimeMs) {
                    // Overlaps are trimmed from the front. With a previous end of 6000, an ad at
                    // 4000 lasting 5000 becomes an ad at 6000 lasting 3000. An ad whose duration
                    // would turn negative is dropped, and an ad of unknown duration is only moved.
                    if (startTimeMs < lastEndMs) {
                        long diff = lastEndMs - startTimeMs;
                        if (durationMs != C.TIME_UNSET) {
                            durationMs -= diff;
                            if (durationMs < 0) {
                                continue;
                            }
                        }
                        startTimeAbsMs += diff;
                        startTimeMs = lastEndMs;
                    }
                    regions.add(new Player.AdRegion(startTimeMs, durationMs));
                    regionsAbsolute.add(new Player.AdRegion(startTimeAbsMs, durationMs));
                    lastStartMs = startTimeMs;
                    // An unknown duration adds nothing, so the next ad is only checked against
                    // this one's start.
                    lastEndMs = startTimeMs + (durationMs == C.TIME_UNSET ? 0 : durationMs);
                }
            }
            int regionSize = regions.size();
            // toArray writes into the existing array when the count is unchanged and allocates a
            // new array otherwise.
            adRegions = regions.toArray(adRegions.length == regionSize ? adRegions : new Player.AdRegion[regionSize]);
            adRegionsAbsolute = regionsAbsolute.toArray(adRegionsAbsolute.length == regionSize ? adRegionsAbsolute : new Player.AdRegion[regionSize]);
        }
        // Listeners are notified only when Arrays.equals finds the previous absolute array
        // different from the new one. Debug listeners get both arrays, and ordinary listeners get
        // a bare change notice.
        if (!Arrays.equals(oldAdRegionsAbsolute, adRegionsAbsolute)) {
            long position = getCurrentPosition();
            // The event time carries the current reported position as both event and current
            // position, with its absolute form and the player's buffered duration.
            DebugListener.EventTime eventTime = new DebugListener.EventTime(SystemClock.elapsedRealtime(), position, position, convertRelativePositionToAbsolute(position), player != null ? player.getTotalBufferedDuration() : 0);
            for (DebugListener debugListener : debugListeners) {
                debugListener.onAdRegionsChanged(eventTime, adRegions, adRegionsAbsolute);
            }
            for (Player.Listener listener : listeners) {
                listener.onAdRegionsChanged();
            }
        }
    }

    private int[] getRendererTypes() {
        // Renderer types are listed in renderer-index order; tracksAdapter uses them for the
        // initial selections.
        int count = player.getRendererCount();
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = player.getRendererType(i);
        }
        return result;
    }

    // return true if we should drop the error
    private boolean shouldDropError(ExoPlaybackException error, boolean reportOnly) {
        // Only release timeouts are dropped. reportOnly suppresses the warning, so only the
        // ordinary listener path logs it.
        if (error.getCause() instanceof ExoTimeoutException && ((ExoTimeoutException)error.getCause()).timeoutOperation == ExoTimeoutException.TIMEOUT_OPERATION_RELEASE) {
            if (!reportOnly) Log.w(TAG, "ignore release timeout", error.getCause());
            return true;
        }
        return false;
    }

    private ExoPlaybackException maybeOverrideError(ExoPlaybackException e) {
        // A source error that the load error policy classifies as behind the live window is
        // replaced by a new source error wrapping BehindLiveWindowException, so listeners see that
        // exception as the cause.
        if (e != null && e.type == ExoPlaybackException.TYPE_SOURCE && loadErrorHandlingPolicy != null && loadErrorHandlingPolicy.isBehindLiveWindowError(e.getSourceException())) {
            return ExoPlaybackException.createForSource(new BehindLiveWindowException());
        }
        return e;
    }

    private int getNextSessionId() {
        int sessionId = mSessionId;
        // Wraps from Integer.MAX_VALUE back to 0 instead of overflowing to a negative id.
        if (sessionId == Integer.MAX_VALUE) {
            sessionId = 0;
        } else {
            sessionId++;
        }
        return sessionId;
    }

    /**
     * Implements the player, analytics and bandwidth listener interfaces. Overloads without an
     * EventTime update shared playback state and feed ordinary listeners; overloads with one are
     * mapped by convertEventTime and forwarded to debug listeners.
     */
    private final class ComponentListener implements com.google.android.exoplayer2.Player.Listener, AnalyticsListener, BandwidthMeter.EventListener {

        /**
         * Separate scratch window that shadows the outer field, so callbacks do not disturb
         * queries in progress there.
         */
        private final Timeline.Window window = new Timeline.Window();

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // The timeline is stored first because maybeSetupLiveLag and rebuildAdRegions read the
            // field rather than this parameter.
            PlayerImpl.this.timeline = timeline;
            maybeSetupLiveLag();
            // Load errors are ignored on live timelines and honoured otherwise. The policy is
            // already set, because onContentTypeKnown creates it before setting the source.
            loadErrorHandlingPolicy.setIgnoreErrors(PlayerUtil.isLive(timeline, window));
            for (Player.Listener listener : listeners) {
                listener.onTimelineChanged(reason);
            }
            Object manifest = player != null ? player.getCurrentManifest() : null;
            // The ads provider receives the new timeline and manifest after listeners are
            // notified. It may call back into rebuildAdRegions, which relies on the field stored
            // above.
            adsProvider.applyChangedTimeline(timeline, manifest);
            if (DEBUG) {
                Timeline.Period period = new Timeline.Period();
                Log.v(TAG, "timeline { periods {");
                for (int i = 0; i < timeline.getPeriodCount(); i++) {
                    timeline.getPeriod(i, period, true);
                    Log.v(TAG, "\t[" + period.uid + "] id: " + period.id + ", pos: " + period.getPositionInWindowMs() + ", dur: " + period.getDurationMs());
                }
                Log.v(TAG, "}");
                Log.v(TAG, "windows {");
                for (int i = 0; i < timeline.getWindowCount(); i++) {
                    timeline.getWindow(i, window);
                    Log.v(TAG, "\t[" + i + "] pos: " + PlayerUtil.printAbsTime(window.windowStartTimeMs) + ", dur: " + window.getDurationMs() + ", def: " + window.getDefaultPositionMs() + ", dyn: " + window.isDynamic + ", live: " + window.isLive());
                }
                Log.v(TAG, "} }");
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (DEBUG) Log.i(TAG, "onTracksChanged (player)");
            // Listeners receive the track infos and committed selections first, and only then are
            // the selections queued in tracksAdapter applied.
            Player.TrackInfo[][] trackInfos = PlayerImpl.this.getTrackInfos();
            int[] selectedTracks = PlayerImpl.this.getSelectedTracks(false);
            for (Player.Listener listener : listeners) {
                listener.onTracksChanged(trackInfos, selectedTracks);
            }
            tracksAdapter.applyPendingTrackSelections(DEBUG);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            for (Player.Listener listener : listeners) {
                listener.onLoadingChanged(isLoading);
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == ExoPlayer.STATE_IDLE) {
                // IDLE clears all pending acknowledgements, so masking ends.
                pendingOperationAcks = 0;
            } else if (playbackState == ExoPlayer.STATE_READY) {
                // READY marks that playback has started. If no video format was seen, no
                // first-frame acknowledgement can be expected, so the count is cleared too.
                playbackStartedAfterPrepare = true;
                if (videoFormat == null) {
                    pendingOperationAcks = 0;
                }
            }
            // This reports the stored playWhenReady, not the player's value.
            maybeReportPlayerState(playWhenReady, playbackState);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean newPlayWhenReady, int playbackState) {
            // Uses the player's current playback state rather than the one passed in.
            maybeReportPlayerState(newPlayWhenReady, getPlaybackState());
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Release timeouts never reach ordinary listeners; other errors are passed on after
            // the behind-live-window override.
            if (shouldDropError(error, false)) return;
            error = maybeOverrideError(error);
            for (Player.Listener listener : listeners) {
                listener.onPlayerError(error);
            }
        }

        @Override
        public void onPositionDiscontinuity(com.google.android.exoplayer2.Player.PositionInfo oldPosition, com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
            // Each seek discontinuity settles one acknowledgement; other discontinuity reasons are
            // only forwarded.
            if (reason == ExoPlayer.DISCONTINUITY_REASON_SEEK) {
                pendingOperationAcks--;
            }
            for (Player.Listener listener : listeners) {
                listener.onPositionDiscontinuity(reason);
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            for (Player.Listener listener : listeners) {
                listener.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // A rendered first frame settles one acknowledgement, and never takes the count below
            // zero.
            if (pendingOperationAcks > 0) {
                pendingOperationAcks--;
            }
            for (Player.Listener listener : listeners) {
                listener.onRenderedFirstFrame();
            }
        }

        @Override
        public void onCues(List<Cue> cues) {
            for (Player.TextOutput listener : textOutputs) {
                listener.onCues(cues);
            }
        }

        @Override
        public void onMetadata(Metadata metadata) {
            for (Player.MetadataOutput listener : metadataOutputs) {
                listener.onMetadata(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(EventTime eventTime, int state) {
            // Each EventTime overload returns early when no debug listener is registered, which
            // skips the position conversion in convertEventTime.
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onPlaybackStateChanged(mappedEventTime, state);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onPlayWhenReadyChanged(mappedEventTime, playWhenReady, reason);
            }
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int playbackSuppressionReason) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onPlaybackSuppressionReasonChanged(mappedEventTime, playbackSuppressionReason);
            }
        }

        @Override
        public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onIsPlayingChanged(mappedEventTime, isPlaying);
            }
        }

        @Override
        public void onTimelineChanged(EventTime eventTime, int reason) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onTimelineChanged(mappedEventTime, reason);
            }
        }

        @Override
        public void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onMediaItemTransition(mappedEventTime, reason);
            }
        }

        @Override
        public void onPositionDiscontinuity(EventTime eventTime, com.google.android.exoplayer2.Player.PositionInfo oldPosition, com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            // Window indices outside the event's timeline are reported as C.TIME_UNSET instead of
            // being handed to the position adapter.
            long oldPositionMs = oldPosition.windowIndex < eventTime.timeline.getWindowCount() ? positionAdapter.reportPosition(eventTime.timeline, oldPosition.windowIndex, oldPosition.positionMs) : C.TIME_UNSET;
            long newPositionMs = newPosition.windowIndex < eventTime.timeline.getWindowCount() ? positionAdapter.reportPosition(eventTime.timeline, newPosition.windowIndex, newPosition.positionMs) : C.TIME_UNSET;
            for (DebugListener listener : debugListeners) {
                listener.onPositionDiscontinuity(mappedEventTime, oldPositionMs, newPositionMs, reason);
            }
        }

        @Override
        public void onSeekStarted(EventTime eventTime) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onSeekStarted(mappedEventTime);
            }
        }

        @Override
        public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onPlaybackParametersChanged(mappedEventTime);
            }
        }

        @Override
        public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onIsLoadingChanged(mappedEventTime, isLoading);
            }
        }

        @Override
        public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
            if (debugListeners.isEmpty()) return;
            // Checked with reportOnly set, so a dropped release timeout is not logged a second
            // time here.
            if (shouldDropError(error, true)) return;
            error = maybeOverrideError(error);
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onPlayerError(mappedEventTime, error);
            }
        }

        @Override
        public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (DEBUG) Log.i(TAG, "onTracksChanged (analytics)");
            // Track lists are rebuilt from the player's current selections on every change, even
            // with no debug listener, so the track getters stay current.
            tracksAdapter.buildTracks(player.getCurrentTrackSelections());
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            Player.TrackInfo[][] trackInfos = PlayerImpl.this.getTrackInfos();
            int[] selectedTracks = PlayerImpl.this.getSelectedTracks(false);
            // Debug listeners receive committed selections, pending selections and playing tracks
            // side by side.
            int[] pendingTracks = PlayerImpl.this.getSelectedTracks(true);
            int[] playingTracks = PlayerImpl.this.getPlayingTracks();
            for (DebugListener listener : debugListeners) {
                listener.onTracksChanged(mappedEventTime, trackInfos, selectedTracks, pendingTracks, playingTracks);
            }
        }

        @Override
        public void onStaticMetadataChanged(EventTime eventTime, List<Metadata> metadataList) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onStaticMetadataChanged(mappedEventTime, metadataList);
            }
        }

        @Override
        public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onLoadStarted(mappedEventTime, loadEventInfo, mediaLoadData);
            }
        }

        @Override
        public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onLoadCompleted(mappedEventTime, loadEventInfo, mediaLoadData);
            }
        }

        @Override
        public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onLoadCanceled(mappedEventTime, loadEventInfo, mediaLoadData);
            }
        }

        @Override
        public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onLoadError(mappedEventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
            }
        }

        @Override
        public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
            // Only default-type and video-type loads update the downloading format; audio and text
            // loads leave it alone.
            if (mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT || mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
                dowloadingFormat = mediaLoadData.trackFormat;
            }
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onDownstreamFormatChanged(mappedEventTime, mediaLoadData);
            }
        }

        @Override
        public void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onUpstreamDiscarded(mappedEventTime, mediaLoadData);
            }
        }

        @Override
        public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onBandwidthEstimate(mappedEventTime, totalLoadTimeMs, totalBytesLoaded, bitrateEstimate);
            }
        }

        @Override
        public void onMetadata(EventTime eventTime, Metadata metadata) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onMetadata(mappedEventTime, metadata);
            }
        }

        @Override
        public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
            // Counters and formats are stored for the getters and statistics whether or not debug
            // listeners exist.
            audioDecoderCounters = decoderCounters;
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioEnabled(mappedEventTime, decoderCounters);
            }
        }

        @Override
        public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioDecoderInitialized(mappedEventTime, decoderName, initializedTimestampMs, initializationDurationMs);
            }
        }

        @Override
        public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
            // Kept as the current audio format until the audio renderer is disabled.
            audioFormat = format;
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioInputFormatChanged(mappedEventTime, format, decoderReuseEvaluation);
            }
        }

        @Override
        public void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioPositionAdvancing(mappedEventTime, playoutStartSystemTimeMs);
            }
        }

        @Override
        public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioUnderrun(mappedEventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
            }
        }

        @Override
        public void onAudioDecoderReleased(EventTime eventTime, String decoderName) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioDecoderReleased(mappedEventTime, decoderName);
            }
        }

        @Override
        public void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
            // Disabling audio clears both its counters and its format, so statistics fall back to
            // zero audio bitrate.
            audioDecoderCounters = null;
            audioFormat = null;
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioDisabled(mappedEventTime, decoderCounters);
            }
        }

        @Override
        public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioSessionIdChanged(mappedEventTime, audioSessionId);
            }
        }

        @Override
        public void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioAttributesChanged(mappedEventTime, audioAttributes);
            }
        }

        @Override
        public void onAudioSinkError(EventTime eventTime, Exception audioSinkError) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioSinkError(mappedEventTime, audioSinkError);
            }
        }

        @Override
        public void onVolumeChanged(EventTime eventTime, float volume) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onVolumeChanged(mappedEventTime, volume);
            }
        }

        @Override
        public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
            // Stored for getVideoDecoderCounters and the displayed and dropped frame statistics.
            videoDecoderCounters = decoderCounters;
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onVideoEnabled(mappedEventTime, decoderCounters);
            }
        }

        @Override
        public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onVideoDecoderInitialized(mappedEventTime, decoderName, initializedTimestampMs, initializationDurationMs);
            }
        }

        @Override
        public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
            // Kept as the current video format; it drives the playing bitrate, frame size, frame
            // rate and the READY-state acknowledgement rule.
            videoFormat = format;
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onVideoInputFormatChanged(mappedEventTime, format, decoderReuseEvaluation);
            }
        }

        @Override
        public void onVideoDecoderReleased(EventTime eventTime, String decoderName) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onVideoDecoderReleased(mappedEventTime, decoderName);
            }
        }

        @Override
        public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
            // Disabling video clears its counters and format, so statistics report no video and
            // READY clears pending acknowledgements.
            videoDecoderCounters = null;
            videoFormat = null;
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onVideoDisabled(mappedEventTime, decoderCounters);
            }
        }

        @Override
        public void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onVideoFrameProcessingOffset(mappedEventTime, totalProcessingOffsetUs, frameCount);
            }
        }

        @Override
        public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onDroppedVideoFrames(mappedEventTime, droppedFrames, elapsedMs);
            }
        }

        @Override
        public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onRenderedFirstFrame(mappedEventTime, output, renderTimeMs);
            }
        }

        @Override
        public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onVideoSizeChanged(mappedEventTime, videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
            }
        }

        @Override
        public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onSurfaceSizeChanged(mappedEventTime, width, height);
            }
        }

        @Override
        public void onDrmSessionAcquired(EventTime eventTime, int state) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onDrmSessionAcquired(mappedEventTime, state);
            }
        }

        @Override
        public void onDrmKeysLoaded(EventTime eventTime) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onDrmKeysLoaded(mappedEventTime);
            }
        }

        @Override
        public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onDrmSessionManagerError(mappedEventTime, error);
            }
        }

        @Override
        public void onDrmKeysRestored(EventTime eventTime) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onDrmKeysRestored(mappedEventTime);
            }
        }

        @Override
        public void onDrmKeysRemoved(EventTime eventTime) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onDrmKeysRemoved(mappedEventTime);
            }
        }

        @Override
        public void onDrmSessionReleased(EventTime eventTime) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onDrmSessionReleased(mappedEventTime);
            }
        }

        @Override
        public void onPlayerReleased(EventTime eventTime) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onPlayerReleased(mappedEventTime);
            }
        }

        @Override
        public void onAudioCodecError(EventTime eventTime, Exception error) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onAudioCodecError(mappedEventTime, error);
            }
        }

        @Override
        public void onVideoCodecError(EventTime eventTime, Exception error) {
            if (debugListeners.isEmpty()) return;
            DebugListener.EventTime mappedEventTime = convertEventTime(eventTime);
            for (DebugListener listener : debugListeners) {
                listener.onVideoCodecError(mappedEventTime, error);
            }
        }

        /**
         * This callback and the ordinary callbacks that follow do nothing. Where an analytics
         * overload exists above, it still reaches debug listeners.
         */
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // ignore
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // ignore
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // ignore
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            // ignore
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            // ignore
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // ignore
        }

        @Override
        public void onEvents(com.google.android.exoplayer2.Player player, com.google.android.exoplayer2.Player.Events events) {
            // ignore
        }

        @Override
        public void onStaticMetadataChanged(List<Metadata> metadataList) {
            // ignore
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            // ignore
        }

        @Override
        public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
            // Bandwidth samples carry no EventTime. One is built from the current reported
            // position, its absolute form, and the buffered position minus that position.
            if (debugListeners.isEmpty()) return;
            long position = getCurrentPosition();
            DebugListener.EventTime eventTime = new DebugListener.EventTime(SystemClock.elapsedRealtime(), position, position,
                    convertRelativePositionToAbsolute(position), getBufferedPosition() - position);
            for (DebugListener listener : debugListeners) {
                listener.onBandwidthEstimate(eventTime, elapsedMs, bytes, bitrate);
            }
        }

        private DebugListener.EventTime convertEventTime(EventTime eventTime) {
            int windowIndex = eventTime.windowIndex;
            // The current position uses the player's window index when that index exists in the
            // event's timeline, and the event's own index otherwise.
            int playerWindowIndex = player != null && player.getCurrentWindowIndex() < eventTime.timeline.getWindowCount() ? player.getCurrentWindowIndex() : windowIndex;
            // Both positions are converted with the event's timeline; the absolute value comes
            // from the player's current timeline through convertRelativePositionToAbsolute.
            long eventPlaybackPositionMs = positionAdapter.reportPosition(eventTime.timeline, eventTime.windowIndex, eventTime.eventPlaybackPositionMs);
            long currentPlaybackPositionMs = positionAdapter.reportPosition(eventTime.timeline, playerWindowIndex, eventTime.currentPlaybackPositionMs);
            return new DebugListener.EventTime(eventTime.realtimeMs, eventPlaybackPositionMs,
                    currentPlaybackPositionMs, convertRelativePositionToAbsolute(currentPlaybackPositionMs),
                    eventTime.totalBufferedDurationMs);
        }
    }
}
