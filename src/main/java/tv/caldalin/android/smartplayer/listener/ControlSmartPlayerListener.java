/*
 * Declares the playback controls a player exposes. These are start, stop, pause and relative
 * seeks, state queries such as playing, buffering, seeking or live, and the selection of
 * subtitles, audio tracks, bitrates and video qualities. Four members have the same signatures as
 * methods in SmartPlayerListenerStub: getCurrentPositionRelative, stopUnavailableContent,
 * isRewindForwardAvailiable and stopUnavailableLive. updateProgress takes the same three ints as
 * that stub's onUpdateProgress.
 */
package tv.caldalin.android.smartplayer.listener;

import tv.caldalin.android.smartplayer.objects.VideoQuality;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.smlexoplayer.Player;

public interface ControlSmartPlayerListener {

    void start();

    void stop();

    void pause();

    void seekToRelative(int seconds);

    boolean isPlaying();

    boolean isPrepared();

    boolean isCompletion();

    boolean isBuffering();

    boolean isStopped();

    boolean isLive();

    void setSeeking();

    boolean isSeeking();

    int getDuration();

    void setShowDefaultSubtitles(boolean isShow);

    boolean showDefaultSubtitles();

    String[] getAvailableSubtitles();

    String[] getAvailableSubtitlesIso();

    void resetDifferenceTime();

    VideoQuality getCurrentVideoQuality();

    VideoQuality[] getAvailableVideoQualities();

    int[] getAvailableBitrates();

    int getSelectedSubtitleTrack();

    int getSelectedAudioTrack();

    String[] getAudioTrackLangs();

    /**
     * Returns an int, unlike selectBitrate and setSubtitle, which return void.
     */
    int selectAudioTrack(int audioTrackIndex);

    void setVideoPath(String link, int playFromMs);

    void setSubtitle(int defaultSubtitleId, Player.TextOutput textOutput);

    void selectBitrate(int bitrateIndex);

    int getCurrentPositionRelative();

    long getCurrentPosition();

    long getPausePosition();

    void updateProgress(int progress, int pos, int percent);

    int getBufferPercentage();

    Player.TrackInfo getSelectedAudioTrackInfo();

    boolean stopUnavailableContent(int previousProgress, int newProgress);

    AdvertisementStatus isRewindForwardAvailiable(int previousProgress, int newProgress, int timestamp);

    boolean stopUnavailableLive();

}
