/*
 * Drives channel playback: it decides whether a program plays live, from the archive or as ott
 * dvr, by comparing its start and end times with the clock and checking the channel's archive
 * access. It then builds the stream url, adding a csi query parameter when smart media and smart
 * care are on, and hands it to the shared ChannelPlayer. Per-channel bitrate, audio track and
 * subtitle choices are saved and read through managers keyed by the played channel id. For the TCA
 * variant, checkAccessableLive runs before most url starts and blocks live outside the home
 * network, offering watch-and-record instead. Several paths share epgType, isHomeNetwork,
 * watchAndRecordSelected and fakeRecordMode.
 */
package tv.caldalin.android.lime.mobile.player;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.AudioTracksDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.SubtitlesDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent;
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener;
import tv.caldalin.android.lime.mobile.managers.AudioTrackManager;
import tv.caldalin.android.lime.mobile.managers.BitrateManager;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.managers.ConnectNetworkManager;
import tv.caldalin.android.lime.mobile.managers.SendCareStatisticManager;
import tv.caldalin.android.lime.mobile.managers.SubtitlesManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus;
import tv.caldalin.android.sdk.sdp.objects.UnsupportedDeviceTypes;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.enums.SwipeDirection;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.player.ChannelPlayer;
import tv.caldalin.android.smartplayer.player.Player;

/**
 * Zala channel player.
 */
public class ControlZalaChannelPlayer extends ControlZalaChannelPlayerHandler {

    private static final String TAG = ControlZalaChannelPlayer.class.getSimpleName();
    /**
     * Used only to print the program times in the debug log of onChangeEpg.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

    /**
     * Field initializers run after the superclass constructor, so the managers below receive the
     * activity as the superclass stored it.
     */
    private BitrateManager bitrateManager = new BitrateManager();
    private AudioTrackManager audioTrackManager = new AudioTrackManager(activity);
    private SubtitlesManager subtitlesManager = new SubtitlesManager(activity);

    /**
     * Start position handed to the player when startFirstUrl takes the archive branch; the live
     * branch always passes 0.
     */
    protected int newProgress = 0;

    /**
     * Null means the network is not known yet; checkAccessableLive does nothing until
     * setIsHomeNetwork supplies a value.
     */
    protected Boolean isHomeNetwork = null;

    /**
     * Set only when the user accepts record-and-watch outside the home network; each button of the
     * keep-record dialog clears it, and so do close and cancel on the offer dialog.
     */
    protected boolean watchAndRecordSelected = false;
    /**
     * Turned on together with watchAndRecordSelected; turned off by checkAccessableLive once
     * playback is not live and the device is at home or watch-and-record is off.
     */
    protected boolean fakeRecordMode = false;

    public ControlZalaChannelPlayer(FragmentActivity activity, EpgPlayListener epgPlayListener) {
        super(activity);
        this.epgPlayListener = epgPlayListener;

        // Registers this object as the shared player's channel-EPG listener, so player callbacks
        // land here, and pushes the stored player settings before any url starts.
        getChannelPlayerInstance(activity).setChannelEpgFragmentListener(this);
        getChannelPlayerInstance(activity).setPlayerSettings(PreferenceUtils.getPlayerSettings());
    }

    @Override
    public HashMap<String, String> getVideoQualitiesAliasNames() {
        return PreferenceUtils.getVideoQualitiesAliasNames();
    }

    @Override
    public boolean isUseSmartMedia() {
        return PreferenceUtils.isUseSmartMedia();
    }

    @Override
    public boolean isAutoCurrentBitrateVisible() {
        // Fixed at false, so the auto bitrate value is never shown for channels.
        return false;
    }

    @Override
    public boolean isBitrateAvailable() {
        return false;
    }

    public void setDrmParams(DRMParams drmParams) {
        // Must be set before a url starts so the shared player has the DRM data for that stream.
        getChannelPlayerInstance(activity).setDrmParams(drmParams);
    }

    // epg types: 0 - archive, 1 - online, 2 - ott dvr
    public void initFirstUrl(long channelId, EPGDomain epgDomain, String playRecord){
        // The played and selected channel are both set to the same id, because later checks
        // compare them to tell a same-channel change from a channel switch.
        updatePlayedChannel(channelId);
        updateSelectedChannel(channelId);
        if(epgDomain != null){
            // A status of 2 resets epgType to archive unless it is already ott dvr; a status of 0
            // records the program without touching epgType; any other status leaves the played
            // program unchanged.
            switch (ContentWorkerEpgUtils.getStatusEpg(epgDomain)){
                case 2:
                    if(epgType != 2) {
                        epgType = 0;
                    }
                    updatePlayedEpg(epgDomain);
                    break;
                case 0:
                    updatePlayedEpg(epgDomain);
                    break;
            }
        }
        // An empty or null record string is ignored, so an earlier setting survives.
        if (playRecord != null && !playRecord.isEmpty())
            setPlayRecord(playRecord);
    }

    public void startFirstUrl(){
        // The no-argument form treats the program as online only when epgType is currently 1.
        startFirstUrl(epgType == 1);
    }

    public void startFirstUrl(boolean isOnlineEpg){
        // Runs first so that stopLive and the home-network dialogs are in place before the player
        // gets a url.
        checkAccessableLive();
        ChannelPlayer player = getChannelPlayerInstance(activity);

        // play live when the online program is requested or there is no access to the archive
        boolean start = getPlayedOnlineEpgId() == getPlayedEpgId() && isOnlineEpg;
        // Live also wins when the channel has no ott dvr or no access to earlier programs. For
        // example, if the played and online program ids are both 10 and isOnlineEpg is true, the
        // player starts live at position 0. If the played id is 9 and the channel has ott dvr with
        // access, the archive branch runs with newProgress.
        start |= !getOttDvr() || !getAccessPrevious();
        if(start) {
            player.startFirstUrl(activity, getPlayedChannelId(), getPlayedEpgId(), getEpgTypeUrl(),
                    1, 1, this, this, 0, getPlayedEpgName());
        } else {
            if(epgType != 2) {
                // Archive playback forces type 0 unless the channel is already in ott dvr mode
                // (2), which keeps its own url type.
                epgType = 0;
            }
            EPGDomain epgDomain = getPlayedEpg();
            if(epgDomain != null) {
                setData(epgDomain.epg.getName(), epgDomain.epg.getDescription());
                fillData();
            }
            player.startFirstUrl(activity, getPlayedChannelId(), getPlayedEpgId(), getEpgTypeUrl(),
                    1, epgType, this, this, newProgress, getPlayedEpgName());
        }
    }

    public boolean onChangeEpg(EPGDomain epgDomain, boolean isAutoPlay, boolean isReload){
        // Defaults: the program is treated as online and the seek position is 0.
        return onChangeEpg(epgDomain, isAutoPlay, isReload, true);
    }

    public boolean onChangeEpg(EPGDomain epgDomain, boolean isAutoPlay, boolean isReload, boolean isOnlineEpg){
        return onChangeEpg(epgDomain, isAutoPlay, isReload, isOnlineEpg, 0);
    }

    /**
     * Example: for a program from 10:00 to 11:00 at 10:30, seekPos 0 gives online (1) and any
     * other seekPos gives archive (0). An ended program becomes archive unless the type is ott
     * dvr. A future program, or a time exactly on either boundary, leaves the type unchanged.
     */
    public void setEpgTypeBySeekPosition(EPGDomain epgDomain, int seekPos){
        long startDate = epgDomain.epg.getStartDate().getTime();
        long endDate = epgDomain.epg.getEndDate().getTime();
        long now = getNowDeviceTime();

        if(endDate < now){
            if(epgType != 2) {
                setEpgType(0);
            }
        } else if(startDate < now && now < endDate) {
            if(seekPos == 0){
                setEpgType(1);
            } else {
                setEpgType(0);
            }
        }

    }

    public boolean onChangeEpg(EPGDomain epgDomain, boolean isAutoPlay, boolean isReload, boolean isOnlineEpg, int seekPos){
        // On reload, a channel without ott dvr, or with ott dvr but no access to earlier programs
        // and not in ott dvr mode, may only reload its current online program; any other program
        // returns false without playing.
        if(isReload && (!getOttDvr(getSelectedChannel()) ||
                (getOttDvr(getSelectedChannel()) && !getAccessPrevious(getSelectedChannel()) && getEpgType() != 2))){
            if(epgDomain.epg == null || !epgDomain.epg.getId().equals(getPlayedOnlineEpgId()))
                return false;
        }

        if(getPlayedEpgId() != epgDomain.epg.getId()){
            // program changed: new csi for the statistics
            SendCareStatisticManager statisticManager = BaseApp.getInstance().getStatisticManager();
            // A new csi is generated before the program change is reported, so statistics for the
            // new program use a fresh id.
            statisticManager.generateCsi();
            statisticManager.changeProgram(epgDomain.epg.getChannelId(), epgDomain.epg.getId());
        }
        // Times are epoch milliseconds, compared with the device clock rather than the
        // server-adjusted time that checkAccessableLive uses.
        long startDate = epgDomain.epg.getStartDate().getTime();
        long endDate = epgDomain.epg.getEndDate().getTime();
        long now = getNowDeviceTime();

        Log.d(TAG, "onChangeEpg: startDate = " + format.format(startDate) + "; endDate = " + format.format(endDate) + "; now = " + format.format(now));

        ChannelPlayer player = getChannelPlayerInstance(activity);
        // On air and requested online: live restarts only when this is the current online program,
        // yet the method returns true in either case.
        if(now > startDate && now < endDate && isOnlineEpg) {
            if(epgDomain.epg.getId().equals(getPlayedOnlineEpgId())){
                updatePlayedChannel(epgDomain.epg.getChannelId());
                // if last watched epg is on air
                restartUrl(1, epgDomain.epg.getId(), epgDomain, false, isAutoPlay);
                // Passes the program's time range to the two-argument overload after the url is
                // restarted.
                onChangeEpg(startDate, endDate);
            }
            return true;
        } else if(now > startDate && now < endDate && !isOnlineEpg){
            // if epg is on air, but isOnlineEpg == false
            restartUrl(0, epgDomain.epg.getId(), epgDomain, false, isAutoPlay, seekPos);
            // On air but not requested online: the program plays as archive (type 0) from seekPos,
            // which lets a viewer rewind into a running program.
            onChangeEpg(startDate, endDate);
            return true;
        } else if(endDate < now){
            // The channel and type are captured before updatePlayedChannel and setEpgType
            // overwrite them; the saved channel is compared with the selected one to tell a
            // same-channel change from a switch.
            long lastChannelId = getPlayedChannelId();
            long newChannelId = getSelectedChannelId();
            int lastEpgType = getEpgType();
            // A seek position of 0 becomes 1, so the player always gets a positive start. For
            // example, 0 gives 1 and 120 stays 120.
            int startWatching = seekPos==0?1:seekPos;

            updatePlayedChannel(epgDomain.epg.getChannelId());
            if(getEpgType() != 2 ) {
                setEpgType(0);
            }
            // The program must be stored as played before getUrl, which builds the url from the
            // played program and type.
            updatePlayedEpg(epgDomain);
            if(epgDomain != null) {
                setData(epgDomain.epg.getName(), epgDomain.epg.getDescription());
                fillData();
            }

            if(lastChannelId == newChannelId){
                // Coming from ott dvr on the same channel, the new url starts and then seeks
                // explicitly to the start position.
                if(lastEpgType == 2){
                    String url = getUrl();

                    Logger.i(TAG, "url" + url);
                    player.startNewUrl(url, getPlayedChannelId(),
                            getPlayedEpgId(), epgType, channelName, true, isAutoPlay, false, startWatching);
                    player.seekToRelative(startWatching);
                } else {
                    String url = getUrl();
                    // The access check runs after the played program changes, so a changed program
                    // during watch-and-record can trigger the keep-record dialog.
                    checkAccessableLive();
                    player.startNewUrl(url, getPlayedChannelId(),
                            getPlayedEpgId(), epgType, channelName, false, isAutoPlay, false, startWatching);
                    // This branch applies unless the player is playing, paused or blocked. The seek
                    // is set, then the player is pushed to stop and then loading, in that order, so that
                    // it restarts at the new position.
                    if(player.getState() != Player.MEDIA_PLAYER_STATE_PAUSE &&
                            player.getState() != Player.MEDIA_PLAYER_STATE_PLAY &&
                            player.getState() != Player.MEDIA_PLAYER_STATE_BLOCK) {
                        player.setSeek(startWatching);
                        player.switchToState(Player.MEDIA_PLAYER_STATE_STOP);
                        player.switchToState(Player.MEDIA_PLAYER_STATE_LOADING);

                    } else {
                        // The player only shows the media position when a stored one exists.
                        if(player.isMediaPositionExist(false))
                            player.switchToState(Player.MEDIA_PLAYER_STATE_SHOW_MEDIA_POSITION);
                    }
                }
            } else {
                // Channel switch: if the player holds a saved position for this program from
                // another channel, it shows that position instead of starting. Otherwise it
                // starts, seeks and switches straight to play.
                String url = getUrl();
                long channelId = getPlayedChannelId();
                long epgId = getPlayedEpgId();

                if(!player.isMediaPositionProgramExistFromOtherChannel(false,
                        epgId, url, channelId, epgId, epgType, channelName, isAutoPlay)) {
                    Logger.i(TAG, "url" + url);
                    checkAccessableLive();
                    player.startNewUrl(url, channelId, epgId,
                            epgType, channelName, true, isAutoPlay, true, startWatching);
                    player.seekToRelative(startWatching);
                    player.switchToState(Player.MEDIA_PLAYER_STATE_PLAY);
                } else {
                    player.switchToState(Player.MEDIA_PLAYER_STATE_SHOW_MEDIA_POSITION);
                }
            }
            // Every ended-program path passes the time range on and returns true.
            onChangeEpg(startDate, endDate);
            return true;

        }
        // Programs that have not started yet, or an on-air online request at an exact boundary
        // time, fall through and return false with nothing played.
        return false;
    }

    private String getUrl(){

        String url = getEpgTypeUrl();

        // The csi is added only when smart media is on and the build variant uses smart care; a
        // url already containing csi= anywhere is left as it is, so repeated calls never add a
        // second one.
        if(PreferenceUtils.isUseSmartMedia() && EAppVariant.Companion.isUseSmartCare(BaseBuildConfigConstants.APP_VARIANT)){
            if(!url.contains("csi=")) {
                Uri uri = Uri.parse(url);
                // appendQueryParameter keeps any existing query and encodes the csi value.
                url = uri.buildUpon().appendQueryParameter("csi", getStatisticManager().getCsi()).toString();
            }
        }

        return url;
    }

    @Override
    protected void loadNewUrl(int epgType, long epgId, EPGDomain epg, boolean isReload, Boolean isAutoPlay, Boolean isAddMediaPos) {
        // Defaults the start position to 0.
        loadNewUrl(epgType, epgId, epg, isReload, isAutoPlay, isAddMediaPos, 0);
    }

    @Override
    protected void loadNewUrl(int epgType, long epgId, EPGDomain epg, boolean isReload, Boolean isAutoPlay, Boolean isAddMediaPos, int startWatching) {

        // epgType and the player's epgId are set before dispatching, so onChangeEpg and getUrl
        // read the new values.
        this.epgType = epgType;
        ChannelPlayer player = getChannelPlayerInstance(activity);

        player.epgId = epgId;
        if(epgType != 2) {
            // Non-ott-dvr types go through onChangeEpg as a reload with autoplay off, and
            // isAddMediaPos is passed as isOnlineEpg; the reload guard there may therefore refuse
            // the program.
            onChangeEpg(epg, false, true, isAddMediaPos, startWatching);
        } else {
            // Ott dvr skips the time checks and restarts the url directly for the given program
            // id.
            updatePlayedEpg(epgId);

            if(epg != null) {
                setData(epg.epg.getName(), epg.epg.getDescription());
                fillData();
            }

            String url = getUrl();

            Logger.i(TAG, "url" + url);
            checkAccessableLive();
            player.restartUrl(url, getPlayedChannelId(), epgId,
                    this.epgType, channelName, isReload, isAutoPlay);
        }
    }

    @Override
    protected void restartUrl(int epgType, long epgId, EPGDomain epg, boolean isReload, Boolean isAutoPlay) {
        // Defaults the start position to 0.
        restartUrl(epgType, epgId, epg, isReload, isAutoPlay, 0);
    }

    protected void restartUrl(int epgType, long epgId, EPGDomain epg, boolean isReload, Boolean isAutoPlay, int startWatching) {

        // Type and played program are set before the url is built and before checkAccessableLive
        // reads the played program.
        this.epgType = epgType;
        updatePlayedEpg(epgId);

        if(epg != null){
            setData(epg.epg.getName(), epg.epg.getDescription());
            fillData();
        }

        String url = getUrl();
        Logger.i(TAG, "url" + url);
        checkAccessableLive();
        getChannelPlayerInstance(activity).restartUrl(url, getPlayedChannelId(), epgId,
                epgType, channelName, isReload, isAutoPlay, startWatching);
    }

    // bitrate
    @Override
    public void saveBitrateForItem(int bitrate) {
        if (bitrateManager != null) {
            // Bitrates are keyed by channel id with 0 as the second key; the read in
            // getPreviousBitrateForItem uses the same pair.
            bitrateManager.saveBitrate(getPlayedChannel().channel.getId(), 0, bitrate);
        }
    }

    @Override
    public boolean isPlayingTrailer() {
        return false;
    }

    @Override
    public String getPlayingMediaName() {
        return "";
    }

    @Override
    public int getPreviousBitrateForItem() {
        // Returns -1 when there is no played channel to look up.
        if (bitrateManager != null && getPlayedChannel() != null && getPlayedChannel().channel != null) {
            return bitrateManager.getBitrateForItem(getPlayedChannel().channel.getId(), 0);
        }
        return -1;
    }

    // audio track
    @Override
    public void saveAudioTrackForItem(int track) {
        // Uses the same channel-id-and-0 key as getPreviousTrackForItem.
        audioTrackManager.saveAudioTrack(getPlayedChannel().channel.getId(), 0, track);
    }

    @Override
    public void saveAudioTrackOnServer(String langCode, String title, String language, String audioTrackStr, String selectedFrom, long selectedTimeMs){
        // The server copy is stored under the current profile and the CHANNEL content type.
        Profile curProfile = DataCache.getInst().getCurProfile();
        audioTrackManager.saveAudioTrackOnServer(getPlayedChannel().channel.getId(), AudioTracksDomain.ContentType.CHANNEL.name(),
                curProfile.getId(), langCode, title, language, audioTrackStr, selectedFrom);
    }

    @Override
    public int getPreviousTrackForItem() {
        return audioTrackManager.getAudioTrackForItem(getPlayedChannel().channel.getId(), 0);
    }

    @Override
    public String getPreviousTrackLang() {
        // Reads the saved track for this channel from the content provider; an empty string means
        // nothing is saved.
        AudioTracksDomain audioTracksDomain = AudioTracksDomain.loadByContentIdType(activity.getContentResolver(), getPlayedChannel().channel.getId(), AudioTracksDomain.ContentType.CHANNEL.name());
        return audioTracksDomain != null ? audioTracksDomain.trackInfo.langCode : "";
    }

    @Override
    public String getPreviousSubtitlesLang() {
        // Same lookup for subtitles; an empty string when nothing is saved.
        SubtitlesDomain subtitlesDomain = SubtitlesDomain.loadByContentIdType(activity.getContentResolver(), getPlayedChannel().channel.getId(), SubtitlesDomain.ContentType.CHANNEL.name());
        return subtitlesDomain != null ? subtitlesDomain.subtitles.langCode : "";
    }

    @Override
    public void saveSelectedSubtitles(String langCode) {
        Profile curProfile = DataCache.getInst().getCurProfile();
        // Only the language code is saved; the other two text fields are sent empty.
        subtitlesManager.saveSubtitles(getPlayedChannel().channel.getId(), SubtitlesDomain.ContentType.CHANNEL.name(),
                curProfile.getId(), langCode, "", "");

    }

    @Override
    public void deleteSelectedSubtitles() {
        Profile curProfile = DataCache.getInst().getCurProfile();
        // Removes the entry matching the same profile, channel id and content type used by
        // saveSelectedSubtitles.
        subtitlesManager.deleteSubtitles(curProfile.getId(), getPlayedChannel().channel.getId(),
                SubtitlesDomain.ContentType.CHANNEL.name());
    }

    @Override
    public List<String> getAudioTracksOrder() {
        // Splits on commas without trimming, so "a, b" yields "a" and " b"; an empty constant
        // yields a list with one empty string.
        return Arrays.asList(BaseBuildConfigConstants.PREFERRED_AUDIO_TRACKS_ORDER.split(","));
    }

    @Override
    public void seekToRelative(int relative){
        getChannelPlayerInstance(activity).seekToRelative(relative);
    }

    @Override
    public void addMediaPosition(){
        // Saves the current position, passing true to the player's last-action flag.
        getChannelPlayerInstance(activity).addMediaPositionWithLastAction(true);
    }

    @Override
    public void showAlertDialog(Context context, AlertDialog alertDialog) {
        ((ABaseActivity) context).showAlertDialog(alertDialog);
    }

    @Override
    public ISendCareStatisticManager getStatisticManager() {
        return getChannelPlayerInstance(activity).getStatisticManager();
    }

    @Override
    public boolean isAddCsiToUrl() {
        return getChannelPlayerInstance(activity).addCsiToUrl;
    }

    @Override
    public boolean isTabletMode() {
        // True only when the app runs in tablet mode.
        return BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE;
    }

    @Override
    public boolean isNonSkipAdv(){
        // With no played channel, ads count as non-skippable, and skipAdvSecTimeout returns 0.
        if(playedChannel != null)
            return playedChannel.channel.isNonSkipAdv();
        return true;
    }

    @Override
    public long skipAdvSecTimeout(){
        if(playedChannel != null)
            return playedChannel.channel.getSkipAdvSecTimeout();
        return 0;
    }

    @Override
    public boolean isFakeRecordMode() {
        return fakeRecordMode;
    }

    @Override
    public int getAllowedPositionForFakeRecordMode() {
        // The allowed position lags now by the out-of-network stream delay, given in seconds and
        // scaled by 1000 to match the clock. Example: with a 30 s delay and a program that started
        // 40 minutes ago, the position is 2,400,000 - 30,000 = 2,370,000. A negative result, such
        // as a program younger than the delay, becomes 1.
        long time = getNowTime() - ConfigManager.Companion.getInst().streamMinDelayOutsideNetwork() * 1000L;
        long startPosition = getStartPosition();
        long position = time - startPosition;
        if (position < 0)
            position = 1;
        return (int) position;
    }

    @Override
    public int getDefaultBandwidthEstimate() {
        ConnectNetworkManager cnm = BaseApp.getInstance().getConnectNetworkManager();

        // Wi-Fi is checked before cellular; -1 is returned when neither is connected.
        if (cnm.isWifiConnected2(activity)) {
            return PreferenceUtils.getDefaultBandwidthEstimateWiFi();
        } else if (cnm.isCellularConnected(activity)) {
            return PreferenceUtils.getDefaultBandwidthEstimateCellular();
        } else {
            return -1;
        }
    }

    @Override
    public String getDefaultSubtitlesLanguage() {
        // When subtitles are visible, the configured audio track language is reused as the default
        // subtitle language; otherwise an empty string.
        return isSubtitlesVisible() ? ConfigManager.Companion.getInst().audioTrackLanguage() : "";
    }

    @Override
    public boolean isSubtitlesVisible() {
        return ConfigManager.Companion.getInst().isSubtitlesVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keep-record question is asked on destroy only while watch-and-record is active.
        if (!watchAndRecordSelected)
            return;

        showDialogKeepRecord(null);
    }

    private void onSwipeInternal(SwipeDirection direction) {
        // Only the Lime variant turns a swipe into a bus event; in other variants the swipe has no
        // effect.
        if (EAppVariant.Companion.isLimeApp(BaseBuildConfigConstants.APP_VARIANT)) {
            Log.d(TAG, "onSwipe, direction = " + direction.name());
            BusProvider.getInstanceBus().post(new PlayerSwipeEvent(direction));
        }
    }

    public void onSwipe(SwipeDirection direction) {
        // In TCA the swipe is delayed until the keep-record dialog is resolved; every button
        // continues the swipe. When no dialog is needed, showDialogKeepRecord calls doCloseClick
        // at once, so the swipe still happens.
        if (EAppVariant.TCA == BaseBuildConfigConstants.APP_VARIANT) {
            showDialogKeepRecord(new ADialog.ABtnListener() {
                @Override
                public void doOkClick() { onSwipeInternal(direction); }
                @Override
                public void doCloseClick() { onSwipeInternal(direction); }
                @Override
                public void doCancelClick() { onSwipeInternal(direction); }
            });
            return;
        }

        onSwipeInternal(direction);
    }

    @Override
    protected boolean beforeSwitchToNextCallback() {
        // Returns true only for TCA while an archive-type program that is still on air is played,
        // after showing the keep-record dialog; it returns false in every other case.
        if (EAppVariant.TCA != BaseBuildConfigConstants.APP_VARIANT)
            return false;
        if (getEpgType() != 0 || playedEpg == null || !playedEpg.onAir())
            return false;
        showDialogKeepRecord(null);
        return true;
    }

    protected void checkAccessableLive() {
        // Exits early for other variants, while the home network is unknown, or when there is no
        // player or selected channel.
        if (EAppVariant.TCA != getAppVariant())
            return;

        if (isHomeNetwork == null)
            return;

        // In this variant the shared player is expected to be a LimeChannelPlayer, because
        // stopLive is set on it.
        LimeChannelPlayer player = (LimeChannelPlayer) getChannelPlayerInstance(activity);
        if (player == null)
            return;

        ChannelDomain channelDomain = getSelectedChannel();
        if (channelDomain == null || channelDomain.channel == null)
            return;

        if (watchAndRecordSelected) {
            // If the played program has moved away from the one being recorded, playback stops and
            // the user is asked whether to keep the recording.
            if (playedEpg != null && lastPlayedEpg != null && !playedEpg.getId().equals(lastPlayedEpg.getId())) {
                player.stop();
                Log.d(TAG, "lastPlayedEpg: " + lastPlayedEpg.epg.getId() + ", " + lastPlayedEpg.epg.getName()
                        + ", playedEpg: " + playedEpg.epg.getId() + ", " + playedEpg.epg.getName());
                showDialogKeepRecord(null);
            }
        }

        long now = getNowTime();

        boolean hideControlBar = (getEpgType() == 1 || getEpgType() == 0) && getStartPosition() <= now;
        if (hideControlBar)
            hideControlBar = now < getEndPosition();

        // Only type 1 counts as live; archive and ott dvr playback are not blocked outside the
        // home network.
        final boolean isLive = getEpgType() == 1;

        if (isLive && !isHomeNetwork) {
            Log.d(TAG, "isLive and Outside home network");
            // Live is stopped outside the home network in both sub-branches; channels without nPVR
            // only get an information dialog.
            player.stopLive = true;
            if (!channelDomain.channel.getNpvrActive()) {
                ADialog dialog = AlertDialogFragment.newInstanceOk(activity.getString(R.string.dialog_title_alert),
                        activity.getString(R.string.outside_operator_network), new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick(String value) {

                    }
                });
                ((ABaseActivity) activity).showDialog(dialog);
            } else {
                // Cleared before the offer is shown, so only the OK button turns watch-and-record
                // on.
                watchAndRecordSelected = false;
                ADialog dialog = AlertDialogFragment.newInstanceTwoButtons(activity.getString(R.string.dialog_title_alert),
                        activity.getString(R.string.outside_operator_network), new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        watchAndRecordSelected = true;
                        fakeRecordMode = true;
                        // The delayed position is computed when the button is pressed, not when
                        // the dialog opens.
                        int allowedPosition = getAllowedPositionForFakeRecordMode();
                        // Replays the same program as archive from the allowed position with
                        // autoplay off.
                        loadNewUrl(0, playedEpg.getId(), playedEpg, false, false, false, allowedPosition);
                    }

                    @Override
                    public void doCloseClick() {
                        watchAndRecordSelected = false;
                    }

                    @Override
                    public void doCancelClick() {
                        watchAndRecordSelected = false;
                    }
                }, activity.getString(R.string.record_and_watch), activity.getString(R.string.btn_cancel));

                ((ABaseActivity) activity).showDialog(dialog);
            }
        } else {
            // Fake record mode stays on outside the home network while watch-and-record is active
            // and playback is not live.
            if (isHomeNetwork || !watchAndRecordSelected) {
                fakeRecordMode = false;
            }
            player.stopLive = false;
        }
    }

    @Override
    public boolean isWatchAndRecordSelectedForOutsideNetwork() {
        // Reports whether record-and-watch has been selected for playback outside the home
        // network.
        return watchAndRecordSelected;
    }

    /**
     * The callback is called exactly once: doCloseClick when there is no channel or no question to
     * ask, otherwise the method matching the button pressed.
     */
    private void showDialogKeepRecord(final ADialog.ABtnListener callback) {
        ChannelDomain channelDomain = getSelectedChannel();
        if (channelDomain == null || channelDomain.channel == null) {
            if (callback != null)
                callback.doCloseClick();
            return;
        }

        if (watchAndRecordSelected && !isHomeNetwork) {
            // The player is stopped and hidden before the question, so nothing keeps playing
            // behind the dialog.
            stop();
            hidePlayer();
            ADialog dialog = AlertDialogFragment.newInstanceTwoButtons(activity.getString(R.string.dialog_title_alert),
                    activity.getString(R.string.quest_want_keep_recording), new ADialog.ABtnListener() {
                @Override
                public void doOkClick() {
                    // OK creates a recording of the last played program, if there is one; every
                    // button clears watchAndRecordSelected.
                    if (lastPlayedEpg != null) {
                        createRecord(lastPlayedEpg);
                    }
                    watchAndRecordSelected = false;
                    if (callback != null)
                        callback.doOkClick();
                }

                @Override
                public void doCloseClick() {
                    watchAndRecordSelected = false;
                    if (callback != null)
                        callback.doCloseClick();
                }

                @Override
                public void doCancelClick() {
                    // The delete button only clears the flag and forwards the cancel.
                    watchAndRecordSelected = false;
                    if (callback != null)
                        callback.doCancelClick();
                }
            }, activity.getString(R.string.keep_recording), activity.getString(R.string.delete_recording));

            ((ABaseActivity) activity).showDialog(dialog);
        } else {
            if (callback != null)
                callback.doCloseClick();
        }
    }

    public void setIsHomeNetwork(Boolean isHomeNetwork) {
        this.isHomeNetwork = isHomeNetwork;
        // Re-checks right away, so a network change applies to the current playback.
        checkAccessableLive();
    }

    private void createRecord(final EPGDomain epg) {
        // Each call creates its own NpvrManager.
        NpvrManager npvrManager = new NpvrManager();
        npvrManager.createRecord(epg.epg.getId(), new NpvrManager.ICallbackWithQuotaStatus<RecordedProgramDomain>() {
            @Override
            public void onSuccess(RecordedProgramDomain resultDomain, Object o) {
                // The new recording is attached to the program, and a warning lists any
                // unsupported device types joined with ", ".
                epg.setRecordedProgram(resultDomain);
                QuotaStatus status = (QuotaStatus) o;
                final boolean isUnsupportedDevices = status != null && status.getUnsupportedDeviceTypes() != null && !status.getUnsupportedDeviceTypes().isEmpty();
                // handle warn about unsupported devices
                if (isUnsupportedDevices && activity != null) {
                    ((ABaseActivity)activity).showMessage(EMessageType.MESSAGE_WARN_RECORD_UNSUPPORTED_DEVICES, TextUtils.join(", ",
                            UnsupportedDeviceTypes.getMappedUnsupportedDeviceTypes(status.getUnsupportedDeviceTypes())));
                }
            }
            @Override
            public void onError(Throwable error) {
                // A failed request only shows a toast; watch-and-record has already been cleared
                // by the dialog.
                if (activity != null)
                    ToastUtils.show(activity, R.string.channel_notification_create_record_failed);
            }
        });
    }

    @Override
    public boolean getAccessNextButton() {
        // Next and previous navigation is disabled for channels, and the click handlers below do
        // nothing.
        return false;
    }

    @Override
    public boolean getAccessNextPrevButton() {
        return false;
    }

    @Override
    public boolean getAccessPrevButton() {
        return false;
    }

    @Override
    public boolean isFavorite() { return false; }

    @Override
    public void setFavorite(boolean value) {}

    @Override
    public boolean isFavoriteAvailable() {
        return false;
    }

    @Override
    public void shareVideo() {

    }

    @Override
    public void openVideoInStb(Device device) {

    }

    @Override
    public List<Device> getStbDeviceList() {
        // Returns null rather than an empty list, because set-top box playback is not offered
        // here.
        return null;
    }

    @Override
    public void onClickToNextBtn(Context context, ChannelPlayerListener.IActionCallback iActionCallback) {

    }

    @Override
    public void onClickToPrevBtn(Context context, boolean isForce, ChannelPlayerListener.IActionCallback iActionCallback) {

    }

    @Override
    public boolean isAnimateAvailable() {
        // Animation, favorites and sharing are disabled for this player.
        return false;
    }

    @Override
    protected void setDrmToken(EPGDomain epgDomain) {

    }
}
