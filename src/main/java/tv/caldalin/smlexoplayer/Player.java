/*
 * Public entry point to the player. Every instance method forwards to the single PlayerImpl built
 * in the constructor, either directly or through another method here, as play and pause do through
 * setPlayWhenReady. The class also holds the integer codes for playback states, track types, track
 * selection and media types, the callback interfaces a caller registers, and the small value types
 * passed in and out. A caller builds a Player with a Context, fills a PlayArgs whose constructor
 * sets every default, and hands it to prepare. It then drives playback and reads positions, tracks
 * and statistics, while registered listeners and outputs receive events.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Player {

    /**
     * Player state. One of {@link #STATE_IDLE}, {@link #STATE_BUFFERING},
     * {@link #STATE_READY} or {@link #STATE_ENDED}.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int STATE_IDLE = 1;
    /**
     * The four state codes run from 1 to 4, the same numbering as ExoPlayer's own Player.STATE_*
     * constants.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int STATE_BUFFERING = 2;
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int STATE_READY = 3;
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int STATE_ENDED = 4;

    /**
     * Media track type. One of {@link #TYPE_AUDIO}, {@link #TYPE_VIDEO},
     * {@link #TYPE_TEXT} or {@link #TYPE_METADATA}.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int TYPE_AUDIO = 0;
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int TYPE_VIDEO = 1;
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int TYPE_TEXT = 2;
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int TYPE_METADATA = 3;
    /**
     * TYPES_COUNT is one past the highest TYPE_* code, and the codes run 0 to 3 with no gaps, so
     * an array of this length has one slot per track type.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final int TYPES_COUNT = 4;

    /**
     * Both selection sentinels are negative. PlayArgs starts audio and video at TRACK_DEFAULT and
     * subtitles at TRACK_DISABLED.
     */
    @SuppressWarnings("unused")
    public static final int TRACK_DEFAULT = -1;
    @SuppressWarnings("SpellCheckingInspection")
    public static final int TRACK_DISABLED = -2;

    /**
     * MEDIATYPE_UNKNOWN is what the one- and two-argument PlayArgs constructors pass on as the
     * media type.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final int MEDIATYPE_UNKNOWN = -1;
    @SuppressWarnings("unused")
    public static final int MEDIATYPE_DASH = 0;
    @SuppressWarnings("unused")
    public static final int MEDIATYPE_SS = 1;
    @SuppressWarnings("unused")
    public static final int MEDIATYPE_HLS = 2;
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    public static final int MEDIATYPE_MULTICAST = 3;
    @SuppressWarnings("unused")
    public static final int MEDIATYPE_EXTRACTOR = 4;

    /**
     * Holds the same value as ExoPlayer's C.TIME_UNSET, so times taken from the library can be
     * compared with it directly. PlayArgs uses it as the default offsetMs and mediaStartAbsMsHint.
     */
    public static final long TIME_UNSET = C.TIME_UNSET;

    /**
     * Receives every call. It is final and set only in the constructor, so one Player drives the
     * same implementation for its whole life.
     */
    private final PlayerImpl player;

    /**
     * Callbacks taken by addListener. An implementation must supply all ten methods, which
     * DefaultListener does with empty bodies.
     */
    public interface Listener {
        void onTimelineChanged(int playerState);
        void onLoadingChanged(boolean isLoading);
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onTracksChanged(Player.TrackInfo[][] trackInfosByType, int[] trackIndices);
        void onPositionDiscontinuity(int playerState);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
        void onRenderedFirstFrame();
        void onDrmSessionManagerError(Exception e);
        void onPlayerError(ExoPlaybackException e);
        void onAdRegionsChanged();
    }

    /**
     * Every method here has an empty body, so a subclass overrides only the events it needs and
     * ignores the rest.
     */
    @SuppressWarnings("EmptyMethod")
    public static class DefaultListener implements Listener {

        @Override
        public void onTimelineChanged(int playerState) { }

        @Override
        public void onLoadingChanged(boolean isLoading) { }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) { }

        @Override
        public void onTracksChanged(Player.TrackInfo[][] trackInfosByType, int[] trackIndices) { }

        @Override
        public void onPositionDiscontinuity(int playerState) { }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) { }

        @Override
        public void onRenderedFirstFrame() { }

        @Override
        public void onDrmSessionManagerError(Exception e) { }

        @Override
        public void onPlayerError(ExoPlaybackException e) { }

        @Override
        public void onAdRegionsChanged() { }
    }

    /**
     * Reaches playback through PlayArgs.urlCreator, which stays null unless set. modifyUrl comes
     * in two overloads: one takes the offset and requested times in seconds as doubles, the other
     * takes them as Dates.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public interface UrlCreator {
        boolean isUrlAccepted();
        void setUrl(String url);
        boolean isPauseLive();
        int defaultTimeout();
        String waitForUrl(final int timeout);
        double getStartTimeS(final String url);
        void modifyUrl(final double offsetTimeS, final double requestedTimeS);
        void modifyUrl(final Date offsetTime, final Date requestedTime);
    }

    /**
     * Reaches playback through PlayArgs.mediaDrmCallback, which is null unless set. Both methods
     * take the DRM scheme UUID and an ExoMediaDrm request, return the response as raw bytes, and
     * may throw any Exception.
     */
    @SuppressWarnings({"EmptyMethod"})
    public interface MediaDrmCallback {
        byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception;
        byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
    }

    /**
     * TextOutput and MetadataOutput are single-method sinks taken by addTextOutput and
     * addMetadataOutput. The first receives lists of ExoPlayer Cue objects, the second ExoPlayer
     * Metadata.
     */
    public interface TextOutput {
        void onCues(List<Cue> cues);
    }

    public interface MetadataOutput {
        void onMetadata(Metadata metadata);
    }

    /**
     * Each instance holds exactly one of its two fields and the other is null: either a single
     * track's Format or the indices of a group of adaptive tracks. Readers must check which one is
     * non-null before use.
     */
    public static final class TrackInfo {
        public final Format format;
        public final int[] adaptiveTrackIndices;

        public TrackInfo(Format format) {
            this.format = format;
            this.adaptiveTrackIndices = null;
        }

        /**
         * The array reference is stored as given, so later changes the caller makes to that array
         * show through here.
         */
        public TrackInfo(final int[] adaptiveTrackIndices) {
            this.format = null;
            this.adaptiveTrackIndices = adaptiveTrackIndices;
        }
    }

    /**
     * A start and a length in milliseconds. Both are final, so an instance never changes after
     * construction.
     */
    @SuppressWarnings("CanBeFinal")
    public static class AdRegion {
        public final long startTimeMs;
        public final long durationMs;

        public AdRegion(long startTimeMs, long durationMs) {
            this.startTimeMs = startTimeMs;
            this.durationMs = durationMs;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality needs the runtime class to be exactly AdRegion, not a subclass, and both
            // fields to match; null and other types give false. For example, AdRegion(60000,
            // 30000) equals another AdRegion(60000, 30000) but not AdRegion(60000, 15000).
            if (obj != null && obj.getClass() == AdRegion.class) {
                AdRegion other = (AdRegion)obj;
                return this.startTimeMs == other.startTimeMs &&
                        this.durationMs == other.durationMs;
            }
            return false;
        }
    }

    /**
     * Mutable bag of public settings handed to prepare. Every constructor ends in the six-argument
     * one, which fills in the defaults. Fields it never touches stay null: urlCreator,
     * mediaDrmCallback, externalSubtitles, closedCaptionFormatDefinitions and the two
     * preferred-language lists.
     */
    @SuppressWarnings({"unused", "SpellCheckingInspection", "WeakerAccess"})
    public static class PlayArgs {
        public static final String CAS_TYPE = "type";
        public static final String CAS_SERVER_URL = "server-url";
        public static final String CAS_TOKEN = "token";
        public static final String CAS_MULTI_SESSION = "multi-session";
        public static final String CAS_TYPE_WIDEVINE = "widevine";
        public static final String CAS_TYPE_PLAYREADY = "playready";

        // Two negative sentinel values for initialNetworkBitrateEstimate. The constructor starts
        // it at INITIAL_NETWORK_BITRATE_ESTIMATE_CACHED.
        public static final long INITIAL_NETWORK_BITRATE_ESTIMATE_UNSET = -2;
        public static final long INITIAL_NETWORK_BITRATE_ESTIMATE_CACHED = -1;

        // Holds one external subtitle's URI, MIME type and language. Instances go into
        // externalSubtitles, which starts null, so the caller must create that list before adding
        // to it.
        public static final class ExternalSubtitle {
            public String uri;
            public String mimeType;
            public String language;

            public ExternalSubtitle(String uri, String mimeType, String language) {
                this.uri = uri;
                this.mimeType = mimeType;
                this.language = language;
            }
        }

        public String uri;
        // offsetMs is TIME_UNSET when the object is built with the one-argument constructor.
        public long offsetMs;
        public int mediaType;
        public String mimeType;
        public String userAgent;
        public Map<String, String> customHttpHeaders;
        public boolean pauseLive;
        public Map<String, String> casOptions;
        public UrlCreator urlCreator;

        public int audioTrackId;
        public int subtitlesTrackId;
        public int videoTrackId;
        public List<String> preferredSubtitlesLanguages;
        public List<String> preferredAudioLanguages;

        public List<Format> closedCaptionFormatDefinitions;
        public long globalTimeOffsetMs;
        public List<ExternalSubtitle> externalSubtitles;
        public MediaDrmCallback mediaDrmCallback;
        public boolean allowAudioPassThrough;
        public boolean allowLivePlaybackSpeedControl;
        public long mediaStartAbsMsHint;
        @SuppressWarnings("unused")
        public float bandwidthFraction;
        public long initialNetworkBitrateEstimate;

        // Created eagerly, so settings.dash is never null once a PlayArgs exists. Dash starts with
        // accumulation on and both limits at -1; the duration limit is in milliseconds but the
        // threshold is in microseconds.
        public static final class PlayerSettings {
            public static final class Dash {
                public boolean accumulateDynamicManifest;
                public long accumulateDynamicManifestDurationMs;
                public long accumulateDynamicManifestThresholdUs;

                public Dash() {
                    this.accumulateDynamicManifest = true;
                    this.accumulateDynamicManifestDurationMs = -1;
                    this.accumulateDynamicManifestThresholdUs = -1;
                }
            }

            public final Dash dash;

            public PlayerSettings() {
                this.dash = new Dash();
            }
        }

        // Unlike the other reference fields, this one is final and built on every constructor
        // path, so only its contents can change.
        public final PlayerSettings settings;

        // Constructors chain. PlayArgs(uri) passes TIME_UNSET as the offset, the two-argument form
        // adds MEDIATYPE_UNKNOWN, and the three-argument form adds null for MIME type, user agent
        // and custom headers.
        public PlayArgs(String uri) {
            this(uri, TIME_UNSET);
        }

        public PlayArgs(String uri, long offsetMs) {
            this(uri, offsetMs, MEDIATYPE_UNKNOWN);
        }

        @SuppressWarnings("WeakerAccess")
        public PlayArgs(String uri, long offsetMs, int mediaType) {
            this(uri, offsetMs, mediaType, null, null, null);
        }

        public PlayArgs(String uri, long offsetMs, int mediaType, String mimeType, String userAgent, Map<String, String> customHttpHeaders) {
            this.uri = uri;
            this.offsetMs = offsetMs;
            this.mediaType = mediaType;
            this.mimeType = mimeType;
            this.userAgent = userAgent;
            this.customHttpHeaders = customHttpHeaders;
            // Defaults set here: live pause off, no CAS options, default audio and video tracks,
            // subtitles disabled, zero global offset, audio pass-through off, live speed control
            // on, no start hint, zero bandwidth fraction and the cached bitrate estimate.
            pauseLive = false;
            casOptions = null;
            audioTrackId = TRACK_DEFAULT;
            subtitlesTrackId = TRACK_DISABLED;
            videoTrackId = TRACK_DEFAULT;
            globalTimeOffsetMs = 0;
            allowAudioPassThrough = false;
            allowLivePlaybackSpeedControl = true;
            mediaStartAbsMsHint = TIME_UNSET;
            bandwidthFraction = 0.0f;
            initialNetworkBitrateEstimate = INITIAL_NETWORK_BITRATE_ESTIMATE_CACHED;
            settings = new PlayerSettings();
        }
    }

    /**
     * The Context goes straight to the implementation; nothing else is set up here.
     */
    @SuppressWarnings("unused")
    public Player(final Context context) {
        player = new PlayerImpl(context);
    }

    public void prepare(PlayArgs playArgs) {
        player.prepare(playArgs);
    }

    /**
     * seekTo and seekToAbs take positions on two scales, matching the paired getters
     * getCurrentPosition and getCurrentPositionAbs. Both only forward the value.
     */
    public void seekTo(final long position) {
        player.seekTo(position);
    }

    public void seekToAbs(final long absolutePosition) {
        player.seekToAbs(absolutePosition);
    }

    @SuppressWarnings({"unused", "SpellCheckingInspection"})
    public long getMediaStartTime() {
        return player.getMediaStartTime();
    }

    @SuppressWarnings("unused")
    public long getMediaStartTimeAbs() {
        return player.getMediaStartTimeAbs();
    }

    public long getDuration() {
        return player.getDuration();
    }

    @SuppressWarnings({"UnusedReturnValue", "WeakerAccess", "RedundantSuppression"})
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getCurrentPositionAbs() {
        return player.getCurrentPositionAbs();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    public long getBufferedPositionAbs() {
        return player.getBufferedPositionAbs();
    }

    public long getLiveLag() {
        return player.getLiveLag();
    }

    public long getLivePositionAbs() {
        return player.getLivePositionAbs();
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    @SuppressWarnings({"SameParameterValue", "WeakerAccess", "RedundantSuppression"})
    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Returns exactly the play-when-ready flag, so it reports what was last requested through play
     * or pause rather than a separately tracked playing state.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public boolean isPlaying() {
        return getPlayWhenReady();
    }

    /**
     * play and pause only set the play-when-ready flag through setPlayWhenReady; neither touches
     * anything else here.
     */
    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void stop() {
        player.stop();
    }

    public void stop(boolean reset) {
        player.stop(reset);
    }

    public void release() {
        player.release();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public int getTrackCount(int type) {
        return player.getTrackCount(type);
    }

    public TrackInfo getTrackInfo(int type, int index) {
        return player.getTrackInfo(type, index);
    }

    /**
     * Uses true for nearProgramAndSource.
     */
    public int getSelectedTrack(int type) {
        return getSelectedTrack(type, true);
    }

    public int getSelectedTrack(int type, boolean nearProgramAndSource) {
        return player.getSelectedTrack(type, nearProgramAndSource);
    }

    public void setSelectedTrack(int type, int index) {
        player.setSelectedTrack(type, index);
    }

    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    public int getPlayingTrack(int type) {
        return player.getPlayingTrack(type);
    }

    public void addListener(Player.Listener listener) {
        player.addListener(listener);
    }

    public void removeListener(Player.Listener listener) {
        player.removeListener(listener);
    }

    public Format getVideoFormat() {
        return player.getVideoFormat();
    }

    public Format getAudioFormat() {
        return player.getAudioFormat();
    }

    public DecoderCounters getVideoDecoderCounters() {
        return player.getVideoDecoderCounters();
    }

    public DecoderCounters getAudioDecoderCounters() {
        return player.getAudioDecoderCounters();
    }

    public void addDebugListener(DebugListener listener) {
        player.addDebugListener(listener);
    }

    public void removeDebugListener(DebugListener listener) {
        player.removeDebugListener(listener);
    }

    public void addTextOutput(Player.TextOutput output) {
        player.addTextOutput(output);
    }

    public void removeTextOutput(Player.TextOutput output) {
        player.removeTextOutput(output);
    }

    public void addMetadataOutput(Player.MetadataOutput output) {
        player.addMetadataOutput(output);
    }

    public void removeMetadataOutput(Player.MetadataOutput output) {
        player.removeMetadataOutput(output);
    }

    /**
     * The no-argument form detaches the current surface by passing null to setVideoSurface.
     * clearVideoSurface(Surface), by contrast, forwards one specific surface to the
     * implementation's own clear method.
     */
    @SuppressWarnings("UnusedReturnValue")
    public void clearVideoSurface() {
        setVideoSurface(null);
    }

    public void setVideoSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    public void clearVideoSurface(Surface surface) {
        player.clearVideoSurface(surface);
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        player.setVideoSurfaceHolder(surfaceHolder);
    }

    public void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        player.clearVideoSurfaceHolder(surfaceHolder);
    }

    @SuppressWarnings("unused")
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        player.setVideoSurfaceView(surfaceView);
    }

    @SuppressWarnings("unused")
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        player.clearVideoSurfaceView(surfaceView);
    }

    public void setVideoTextureView(TextureView textureView) {
        player.setVideoTextureView(textureView);
    }

    public void clearVideoTextureView(TextureView textureView) {
        player.clearVideoTextureView(textureView);
    }

    public void setMute(boolean value) {
        player.setMute(value);
    }

    public boolean getMute() {
        return player.getMute();
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    public float getVolume() {
        return player.getVolume();
    }

    /**
     * Takes a boolean rather than an ExoPlayer repeat-mode code, and getRepeatMode returns the
     * same boolean form.
     */
    public void setRepeatMode(boolean loop) {
        player.setRepeatMode(loop);
    }

    public boolean getRepeatMode() {
        return player.getRepeatMode();
    }

    public int getCurrentMediaType() {
        return player.getCurrentMediaType();
    }

    public StreamStatistics getStreamStatistics() {
        return player.getStreamStatistics();
    }

    /**
     * The Absolute variant returns the same AdRegion type; as with the position getters, the
     * suffix marks the absolute time scale.
     */
    public AdRegion[] getAdRegions() {
        return player.getAdRegions();
    }

    public AdRegion[] getAdRegionsAbsolute() {
        return player.getAdRegionsAbsolute();
    }

    public void setDebugLogsEnabled(boolean enabled) {
        player.setDebugLogsEnabled(enabled);
    }
}
