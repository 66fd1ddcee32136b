/*
 * Declares what a player screen asks of its host. This covers permissions such as canSeek,
 * canPause and canVolume, and saved audio track, bitrate and subtitle choices. It also covers
 * full-screen and aspect-ratio handling, and actions such as favourites, bookmarks, sharing and
 * opening a video on an STB device. Most members are either boolean queries or void callbacks, and
 * PlayerListenerStub implements every one of them with fixed results.
 */
package tv.caldalin.android.smartplayer.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.player.Player;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

public interface PlayerListener {
    /**
     * Values for getType, which separates channel playback from movie playback; PlayerListenerStub
     * returns TYPE_CHANNEL, so a host that plays movies has to override getType.
     */
    int TYPE_CHANNEL = 0, TYPE_MOVIE = 1;

    List<Device> getStbDeviceList();

    boolean canFullScreen();

    EAppVariant getAppVariant();

    boolean isFavoriteAvailable();

    boolean isPlayingTrailer();

    boolean isBitrateAvailable();

    int getPreviousTrackForItem();

    String getPreviousTrackLang();

    int getPreviousBitrateForItem();

    Locale getAudioTrackLang();

    List<String> getAudioTracksOrder();

    String getPreviousSubtitlesLang();

    void saveAudioTrackForItem(int selectedAudioTrack);

    /**
     * The account number and password passed here can be obtained from getServiceAccountNumber and
     * then getServiceAccountPass, which needs that number first.
     */
    void saveAudioTrackOnServer(String currentLang, String mediaId, String serviceAccountNumber, String serviceAccountPass, String stbDeviceId, long positionInSeconds);

    void saveBitrateForItem(int selectedBitrateIndex);

    void saveSelectedSubtitles(String subtitlesLang);

    void deleteSelectedSubtitles();

    boolean isAnimateAvailable();

    int getDefaultBandwidthEstimate();

    boolean isPurchased();

    boolean canSeek();

    boolean canPause();

    void onControllerPause();

    void onControllerPlay();

    void onControllerPlay(int seconds);

    void showAlertDialog(Context activity, AlertDialog alertDialog);

    boolean canVolume();

    HashMap<String, String> getVideoQualitiesAliasNames();

    ISendCareStatisticManager getStatisticManager();

    boolean isSubtitlesVisible();

    String getDefaultSubtitlesLanguage();

    PlayerScreenUtils getPlayerScreenUtils();

    ProjectVariablesManager getProjectVariablesManager();

    int getAspectRatio();

    void setAspectRatio(int aspectRatio);

    void onChangeAspectRatio();

    boolean isAutoCurrentBitrateVisible();

    //--------------------------going full screen---------------------------
    boolean onFullScreen();

    boolean isFullScreen();

    /**
     * Returns a boolean, unlike OnDoubleTouchListener.onDoubleTouch, which takes the same
     * parameters and returns void.
     */
    boolean onDoubleTouch(View playerView, MotionEvent motionEvent, int pointersCount);

    public boolean isTabletMode();

    int getType();

    boolean isUseSmartMedia();

    String getServiceAccountNumber();

    String getServiceAccountPass(String serviceAccountNumber);

    void openVideoInStb(Device closeDevice);

    void setFavorite(boolean isFavorite);

    boolean isFavorite();

    void seekToRelative(int progressInMsec);

    /**
     * Takes the Callback of this package's Player class, not the smlexoplayer Player used by
     * ControlSmartPlayerListener.
     */
    void isShowLoadingBlock(Player.Callback callback);

    void shareVideo();

    void addMediaPosition();

    void showBookmarksDialog(List<Bookmark> bookmarksInMillisec);

    void addBookmark();

    void onStartSeekToProcess();

    boolean isAddCsiToUrl();

    String getPlayingMediaName();

}
