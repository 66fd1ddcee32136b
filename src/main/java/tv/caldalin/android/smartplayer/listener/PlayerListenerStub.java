/*
 * Implements every PlayerListener member with fixed results and no state. Void callbacks do
 * nothing, and most getters return false, zero, an empty string or null. Because nothing is
 * stored, setters such as setFavorite and setAspectRatio have no effect on the matching getters. A
 * few defaults differ and are noted below. Subclass it and override what a given screen needs.
 */
package tv.caldalin.android.smartplayer.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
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

public class PlayerListenerStub implements PlayerListener {

    @Override
    public List<Device> getStbDeviceList() {
        // Null rather than an empty list, so callers must check before iterating STB devices.
        return null;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void openVideoInStb(Device closeDevice) {

    }

    @Override
    public void shareVideo() {
    }

    @Override
    public void addMediaPosition() {

    }

    @Override
    public void showBookmarksDialog(List<Bookmark> bookmarksInMillisec) {

    }

    @Override
    public void addBookmark() {

    }

    @Override
    public void onStartSeekToProcess() {

    }

    @Override
    public boolean isAddCsiToUrl() {
        return false;
    }

    @Override
    public String getPlayingMediaName() {
        // An empty string, not null, for the media name.
        return "";
    }

    @Override
    public EAppVariant getAppVariant() {
        // A fixed app variant, the only value here taken from EAppVariant.
        return EAppVariant.LIME;
    }

    @Override
    public void isShowLoadingBlock(Player.Callback callback) {

    }

    @Override
    public void setFavorite(boolean isFavorite) {

    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public boolean isFavoriteAvailable() {
        return false;
    }

    @Override
    public boolean isPlayingTrailer() {
        return false;
    }

    @Override
    public boolean isBitrateAvailable() {
        return false;
    }

    @Override
    public int getPreviousTrackForItem() {
        return 0;
    }

    @Override
    public String getPreviousTrackLang() {
        return "";
    }

    @Override
    public int getPreviousBitrateForItem() {
        return 0;
    }

    @Override
    public Locale getAudioTrackLang() {
        // English rather than null, so a caller always gets a locale to compare track languages
        // against.
        return Locale.ENGLISH;
    }

    @Override
    public List<String> getAudioTracksOrder() {
        // A new empty ArrayList on each call, so a caller may add to it without affecting what
        // later calls return.
        return new ArrayList<>();
    }

    @Override
    public String getPreviousSubtitlesLang() {
        return "";
    }

    @Override
    public void saveAudioTrackForItem(int selectedAudioTrack) {

    }

    @Override
    public void saveAudioTrackOnServer(String currentLang, String mediaId, String serviceAccountNumber, String serviceAccountPass, String stbDeviceId, long positionInSeconds) {
    }

    @Override
    public void saveBitrateForItem(int selectedBitrateIndex) {

    }

    @Override
    public void saveSelectedSubtitles(String subtitlesLang) {

    }

    @Override
    public void deleteSelectedSubtitles() {

    }

    @Override
    public boolean isAnimateAvailable() {
        return false;
    }

    @Override
    public int getDefaultBandwidthEstimate() {
        // Returns -1, not 0, so code that compares the estimate with zero sees a negative value.
        return -1;
    }

    @Override
    public boolean isPurchased() {
        return false;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public void onControllerPause() {

    }

    @Override
    public void onControllerPlay() {

    }

    @Override
    public void onControllerPlay(int seconds) {

    }

    @Override
    public void showAlertDialog(Context activity, AlertDialog alertDialog) {

    }

    @Override
    public boolean canVolume() {
        return false;
    }

    @Override
    public HashMap<String, String> getVideoQualitiesAliasNames() {
        // A null map, so lookups of quality alias names need a null check.
        return null;
    }

    @Override
    public ISendCareStatisticManager getStatisticManager() {
        // No statistic manager is returned, so callers must check for null before using it.
        return null;
    }

    @Override
    public boolean isSubtitlesVisible() {
        return false;
    }

    @Override
    public String getDefaultSubtitlesLanguage() {
        return "";
    }

    @Override
    public PlayerScreenUtils getPlayerScreenUtils() {
        // Null, like getProjectVariablesManager below, so callers get no screen utilities from
        // this stub.
        return null;
    }

    @Override
    public ProjectVariablesManager getProjectVariablesManager() {
        return null;
    }

    @Override
    public int getAspectRatio() {
        // Returns -1, like getDefaultBandwidthEstimate; setAspectRatio stores nothing, so this
        // stays -1 after any call to it.
        return -1;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {

    }

    @Override
    public void onChangeAspectRatio() {

    }

    @Override
    public boolean isAutoCurrentBitrateVisible() {
        return false;
    }

    @Override
    public boolean onFullScreen() {
        return false;
    }

    @Override
    public boolean onDoubleTouch(View playerView, MotionEvent motionEvent, int pointersCount) {
        return false;
    }

    @Override
    public boolean isTabletMode() {
        return false;
    }

    @Override
    public int getType() {
        // Always TYPE_CHANNEL, so the stub reports channel playback unless getType is overridden.
        return TYPE_CHANNEL;
    }

    @Override
    public boolean canFullScreen() {
        // The only permission that is true here: full screen is allowed, yet onFullScreen returns
        // false and isFullScreen stays false.
        return true;
    }

    @Override
    public boolean isUseSmartMedia() {
        return false;
    }

    @Override
    public String getServiceAccountNumber() {
        // An empty account number, and getServiceAccountPass below ignores its argument and also
        // returns an empty string.
        return "";
    }

    @Override
    public String getServiceAccountPass(String serviceAccountNumber) {
        return "";
    }

    @Override
    public void seekToRelative(int progressInMsec) {

    }


}
