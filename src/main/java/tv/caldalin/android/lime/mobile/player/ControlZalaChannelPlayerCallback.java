/*
 * Connects the channel player UI to the app's content layer for live TV, past (catch-up)
 * programmes and network recordings. Player and controller callbacks arrive here, are turned into
 * choices about which programme and stream type to load, and are passed on to the ChannelPlayer
 * obtained from the activity. The stream type lives in epgType, where 1 is live, 0 a past
 * programme and 2 a recording; most choices read it together with the played and on-air programmes
 * held by the parent data class. Switches to live, to a past programme or to a chosen programme
 * call setDrmToken and then loadNewUrl for the same programme.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.ContentResolver;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.content.NpvrWorker;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils;
import tv.caldalin.android.lime.mobile.db.domen.AspectRatioDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.enums.ELangs;
import tv.caldalin.android.lime.mobile.enums.IEnumUtils;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.DoubleTouchInCenterEvent;
import tv.caldalin.android.lime.mobile.event.OpenFullScreenEvent;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.managers.DelayedActionExecutor;
import tv.caldalin.android.lime.mobile.ui.base.ABaseOperationActivity;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.internal.utils.MD5;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.listener.ChannelEpgFragmentListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.player.ChannelPlayer;
import tv.caldalin.android.smartplayer.player.Player;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

public abstract class ControlZalaChannelPlayerCallback extends ControlZalaChannelPlayerData
        implements PlayerListener, ChannelPlayerListener, ChannelEpgFragmentListener {

    /**
     * Default in milliseconds (1000 × 60 × 5 = 300000, five minutes) that a non-recordable
     * programme may play before the player is stopped; used when no interval is stored under the
     * preference key.
     */
    public final static int DEF_VALUE = 1000 * 60 * 5;
    /**
     * Last progress handed in through setPlayedEpgProgress; nothing in this class seeks with it,
     * but subclasses can read it.
     */
    protected int seek = 0;
    /**
     * Pending stop for a non-recordable programme; it is destroyed before each new switch, so at
     * most one stop created here is pending at a time.
     */
    private DelayedActionExecutor stopPlayerExecutor;
    /**
     * Runs when the stop timer fires and stops this instance's playback.
     */
    private DelayedActionExecutor.DelayedActionListener epgStopListener = new DelayedActionExecutor.DelayedActionListener() {
        @Override
        public void run() {
            ControlZalaChannelPlayerCallback.this.stop();
        }
    };

    public ControlZalaChannelPlayerCallback(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public long getPlayedChannelId() {
        // Returns 0 when nothing is playing; callers treat 0 as no channel, for example
        // setAspectRatio saves only for ids above zero.
        if (playedChannel != null) {
            return playedChannel.channel.getId();
        }
        return 0;
    }

    @Override
    public String setNewDataAndGetUrl(int epgTypeCustom, long playedEpgIdCustom) {
        // Type and programme are stored first so that getPlayedEpg and getEpgTypeUrl read the new
        // values; titles change only when the programme is found.
        setEpgType(epgTypeCustom);
        updatePlayedEpg(playedEpgIdCustom);

        EPGDomain playedEpgCustom = getPlayedEpg();
        if ((playedEpgCustom != null)) {
            getChannelPlayerInstance(activity).setTitle(playedEpgCustom.epg.getName());
            if (epgPlayListener != null) {
                epgPlayListener.updateToolbarTitle(getPlayedEpgName());
            }
        }
        return getEpgTypeUrl();
    }

    @Override
    public void setPlayedEpgProgress(int progress) {
        // Only stores the value; no seek is started here.
        seek = progress;
    }

    @Override
    public void setPlayedEpgIdAndResetProgress(long id){
    }

    @Override
    public void switchToEpg(int epgTypeCustom, long playedEpgId, Date playedEpgStartDate) {
        // The token is set for the stored played programme before loadNewUrl, so the new URL is
        // requested with the matching DRM token; the id and programme passed on come from stored
        // state, and only the type comes from the argument.
        setDrmToken(getPlayedEpg());
        loadNewUrl(epgTypeCustom, getPlayedEpgId(), getPlayedEpg(), false, false, false);
    }

    @Override
    public void onCompletion() {
        ChannelPlayer player = getChannelPlayerInstance(activity);
        // In player-only mode, completion closes the screen with a back press instead of moving to
        // another programme.
        if (player.onlyPlayer) {
            activity.onBackPressed();
            return;
        }
        EPGDomain blockDomain = getPlayedEpg();
        ContentResolver resolver = activity.getContentResolver();

        EPGDomain nextDomain = blockDomain;
        // getEndPosition reads the same played programme's end, so the programme starting at that
        // end time is looked up when the played id is non-zero; when getEndPosition yields 0, the
        // current programme is reconsidered instead.
        if ((nextDomain != null) && (nextDomain.epg.getEndDate().getTime() == getEndPosition())) {
            nextDomain = ChannelWorker.getEpgByStartDate(resolver,
                    getPlayedChannelId(),
                    nextDomain.epg.getEndDate().getTime());
        }

        // Order of choice: an on-air programme loads as type 0; a finished recording loads as type
        // 2; otherwise type 0 if the channel allows previous access and the programme is
        // recordable; otherwise live. With no programme found, nothing happens.
        if (nextDomain != null) {
            if (nextDomain.onAir()) {
                loadNewUrl(0, nextDomain.epg.getId(), nextDomain, false, false, false);
            } else {
                RecordedProgramDomain recordedDomain = NpvrWorker.getByEpgId(activity.getApplicationContext(), nextDomain.epg.getId());
                // A recording counts only when both its record status and the programme status
                // from ContentWorkerEpgUtils equal 2, the same test as in setRecordProgramUrl.
                boolean isRecord = (recordedDomain != null) && (recordedDomain.getNpvrRecord() != null) && (recordedDomain.getNpvrRecord().getStatus() == 2);
                if (isRecord && (ContentWorkerEpgUtils.getStatusEpg(nextDomain) == 2)) {
                    // Attaches the record to the programme object that loadNewUrl receives next.
                    nextDomain.setRecordedProgram(recordedDomain);
                    loadNewUrl(2, nextDomain.epg.getId(), nextDomain, false, false, false);
                } else {
                    ChannelDomain channelDomain = ChannelDomain.load(resolver, nextDomain.epg.getChannelId());
                    if (((channelDomain != null) && channelDomain.isAccessPrevious()) && nextDomain.epg.getRecordable()) {
                        loadNewUrl(0, nextDomain.epg.getId(), nextDomain, false, false, false);
                    } else {
                        switchToLive();
                    }
                }
            }
        }
    }

    @Override
    public boolean isProgramRecorded() {
        // On air, the result is the pause-live flag. In the past, it is true for type 2, for a
        // pause-live session whose id equals the played programme id, or when time-shift is
        // available. A future programme gives false. Example: a past programme with type 0, no
        // session and time-shift off gives false.
        EPGDomain playedEpg = getPlayedEpg();
        if (playedEpg == null) {
            return false;
        }

        if (playedEpg.onAir()) {
            return isPauseliveAvailable();
        } else if (playedEpg.inPast()) {
            boolean r = false;
            if (epgType == 2) {
                r = true;
            } else if (pauseLiveSessionId != null) {
                r = pauseLiveSessionId.equals(playedEpg.getId());
            }
            r = r || isTstvAvailable();
            return r;
        }
        return false;
    }

    @Override
    public boolean getOttDvr() {
        return getOttDvr(getPlayedChannel());
    }

    public boolean getOttDvr(ChannelDomain channel) {
        // True only for a non-null channel with a non-empty DVR URL.
        boolean result = false;
        if (channel != null) {
            String dvrUrl = channel.channel.getDvrUrl();
            result = (dvrUrl != null) && (!dvrUrl.isEmpty());
        }
        return result;
    }

    @Override
    public boolean getAccessPause() {
        return getAccessPause(getPlayedChannel());
    }

    public boolean getAccessPause(ChannelDomain channel) {
        boolean result = false;
        // Needs the channel's pause flag and isProgramRecorded; the latter reads the played
        // programme, not the channel passed in.
        if ((channel != null) && channel.isAccessPause()) {
            result = isProgramRecorded();
        }
        return result;
    }

    @Override
    public boolean getAccessPrevious() {
        return getAccessPrevious(getPlayedChannel());
    }

    public boolean getAccessPrevious(ChannelDomain channel) {
        boolean result = false;
        if (channel != null) {
            // A null channel gives false.
            result = channel.isAccessPrevious();
        }
        return result;
    }

    @Override
    public int getEpgType() {
        return epgType;
    }

    @Override
    public boolean isTstvAvailable() {
        return tstvAvailable;
    }

    @Override
    public boolean isPauseliveAvailable() {
        return pauseliveAvailable;
    }

    @Override
    public boolean isOnlineEpgPlayed() {
        // Both ids being 0 also counts as playing the on-air programme.
        return getPlayedEpgId() == getPlayedOnlineEpgId();
    }

    @Override
    public long getPlayedOnlineStartPosition() {
        long result = 0;
        // Returns 0 when there is no on-air id or the lookup throws; any exception is swallowed
        // here.
        if (getPlayedOnlineEpgId() != 0) {
            try {
                EPGDomain onlineEpg = getPlayedOnlineEpg();
                if (onlineEpg != null) {
                    result = onlineEpg.epg.getStartDate().getTime();
                }
            } catch (Exception ex) {
                result = 0;
            }
        }
        return result;
    }

    @Override
    public long getPlayedOnlineEndPosition() {
        long result = 0;
        EPGDomain epgDomain = getPlayedOnlineEpg();
        // Returns 0 when either the on-air programme or its id is missing.
        if ((epgDomain != null) && (getPlayedOnlineEpgId() != 0)) {
            result = epgDomain.epg.getEndDate().getTime();
        }
        return result;
    }

    @Override
    public void setEpgType(int epgType) {
        this.epgType = epgType;
    }

    @Override
    public long getStartPosition() {
        long result = 0;
        // Start of the played programme in epoch milliseconds; 0 means unknown, including when the
        // lookup throws.
        if (getPlayedEpgId() != 0) {
            try {
                EPGDomain epgDomain = getPlayedEpg();
                if (epgDomain != null) {
                    result = epgDomain.epg.getStartDate().getTime();
                }
            } catch (Exception ex) {
                result = 0;
            }
        }
        return result;
    }

    @Override
    public long getEndPosition() {
        long result = 0;
        // End of the played programme in epoch milliseconds; onCompletion compares it with the
        // programme's own end date.
        if (getPlayedEpgId() != 0) {
            try {
                EPGDomain epgDomain = getPlayedEpg();
                if (epgDomain != null) {
                    result = epgDomain.epg.getEndDate().getTime();
                }
            } catch (Exception ex) {
                result = 0;
            }
        }
        return result;
    }

    @Override
    public void switchToLive() {
        // Live always uses the on-air programme and type 1; this is the only switch here that
        // passes true as the last flag to loadNewUrl.
        setEpgType(1);
        setDrmToken(getPlayedOnlineEpg());
        loadNewUrl(epgType, getPlayedOnlineEpgId(), getPlayedOnlineEpg(), false, false, true);
    }

    @Override
    public void switchEpgTypeToPrevious(int epgTypeCustom) {
        // Type 0 is stored before loading, and the caller's custom type goes to loadNewUrl as an
        // extra argument.
        setEpgType(0);
        setDrmToken(getPlayedEpg());
        loadNewUrl(epgType, getPlayedEpgId(), getPlayedEpg(), false, false, false, epgTypeCustom);
    }

    /**
     * Hook for subclasses: returning true blocks the switch to the next programme, and the
     * callback gets onFailed.
     */
    protected boolean beforeSwitchToNextCallback() {
        return false;
    }

    @Override
    public void switchEpgInfoToNext(final IActionCallback callback) {
        if (beforeSwitchToNextCallback()) {
            callback.onFailed();
            return;
        }

        // When the guard below fails, or no programme is playing, the callback is never called.
        int currentPlayerState = getChannelPlayerInstance(activity).getState();
        // Recordings (type 2) and a shown media position are skipped without calling the callback at all.
        if ((getEpgType() != 2) && (currentPlayerState != Player.MEDIA_PLAYER_STATE_SHOW_MEDIA_POSITION)) {
            Logger.i("MyCaldalinPlayer", "ControlZalaChannelPlayer switchNewEpg");
            activity.getContentResolver();
            if (getPlayedEpg() != null) {
                getNextEpg(new ControlZalaChannelPlayerData.IEpgListener() {
                    @Override
                    public void onResult(EPGDomain nextEpgDomain) {
                        if (nextEpgDomain != null) {
                            //check if next epg have record
                            boolean isChangedEpgType = setRecordProgramUrl(nextEpgDomain);
                            if (isChangedEpgType) {
                                ControlZalaChannelPlayerCallback.this.onCompletion();
                                return;
                            }

                            // Cancels a stop still pending from an earlier non-recordable
                            // programme.
                            if (stopPlayerExecutor != null) {
                                stopPlayerExecutor.destroy();
                            }
                            updatePlayedEpg(nextEpgDomain);
                            getChannelPlayerInstance(activity).setTitle(nextEpgDomain.epg.getName());
                            if (epgPlayListener != null) {
                                epgPlayListener.updateToolbarTitle(nextEpgDomain.epg.getName());
                            }
                            // A non-recordable programme plays only for the stored interval,
                            // DEF_VALUE by default, and then stop runs.
                            if (!nextEpgDomain.getRecordable()) {
                                int intervalMs = PreferenceUtils.getInt("key_play_non_recorded_content", DEF_VALUE);
                                stopPlayerExecutor = new DelayedActionExecutor(intervalMs, epgStopListener);
                                stopPlayerExecutor.start();
                            }
                            // Success is reported only after the played programme and titles are
                            // updated.
                            callback.onSuccess();
                        } else {
                            callback.onFailed();
                        }
                    }
                });

            }
        }
    }

    /**
     * Works out the stream type the next programme needs: 2 for a finished recording, 1 on air, 0
     * otherwise. Returns true and stores the type only when it differs from the current one.
     * Example: current type 1 and an on-air next programme gives 1, so false.
     */
    private boolean setRecordProgramUrl(EPGDomain next) {
        RecordedProgramDomain record = next.getRecordedProgram();
        boolean isRecord = ((record != null) && (record.getNpvrRecord() != null) && (record.getNpvrRecord().getStatus() == 2));
        int curEpgType = getEpgType();
        int newEpgType;
        if (isRecord && (ContentWorkerEpgUtils.getStatusEpg(next) == 2)) {
            newEpgType = 2;
            // The record URL is set even when the type then turns out unchanged.
            setPlayRecord(record.getNpvrRecord().getDvrProgramUrl());
        } else {
            newEpgType = next.onAir()
                    ? 1
                    : 0;
        }
        if (curEpgType != newEpgType) {
            setEpgType(newEpgType);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void switchPlayedOnlineEpg() {
        int PlayerState = getChannelPlayerInstance(activity).getState();
        // Same guard as switchEpgInfoToNext: no change for recordings or while a media position is
        // shown.
        if ((getEpgType() != 2) && (PlayerState != Player.MEDIA_PLAYER_STATE_SHOW_MEDIA_POSITION)) {
            ContentResolver resolver = activity.getContentResolver();
            EPGDomain currentEPG = getPlayedOnlineEpg();
            if (currentEPG != null) {
                EPGDomain nextEgpDomain = ChannelWorker.getEpgByStartDate(resolver,
                        getPlayedChannelId(),
                        currentEPG.epg.getEndDate().getTime());
                if (nextEgpDomain != null) {
                    // The on-air programme moves forward first, so switchToLive loads the new one.
                    updatePlayedOnlineEpg(nextEgpDomain);
                    ChannelDomain channelDomain = ChannelWorker.getChannelById(BaseApp.getInstance().getApplicationContext(),
                            nextEgpDomain.epg.getChannelId());
                    // && binds tighter than ||: go live when the channel is unknown or lacks
                    // previous access, or when the viewer was on the ending on-air programme and
                    // it is not recorded.
                    if (channelDomain == null || !channelDomain.isAccessPrevious()
                            || !isProgramRecorded() && currentEPG.epg.getId() == getPlayedEpgId()) {
                        switchToLive();
                    }
                }
            }
        }
    }

    /**
     * Controller events
     */
    @Override
    public void onControllerPlay() {
        long aCurrentChannelId = getPlayedChannelId(); //ID канала который играет или буферизуется
        long aSelectedChannelId = getSelectedChannelId();  //ID канала в данный момент выбранный
        long aCurrentEpgId = getPlayedEpgId();
        // "Selected" here is the on-air programme id.
        long aSelectedEpgId = getPlayedOnlineEpgId();

        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        boolean epgRecord = (epgType == 2);

        // The DVR test reduces to no DVR URL or no previous access. Live restarts only when the
        // stream is not a recording, that test holds, the player is stopped and the played
        // programme is not the on-air one; otherwise playback resumes.
        if (!epgRecord && (!getOttDvr() || (getOttDvr() && !getAccessPrevious())) && !channelPlayer.isPlaying() && (aCurrentEpgId != aSelectedEpgId)) {
            switchToLive();
        } else {
            // Resuming while the stream is typed live stores type 0 before play.
            if (getEpgType() == 1)
                setEpgType(0);

            channelPlayer.onControllerPlay();
        }
    }

    @Override
    public void onControllerPlay(int offsetBufferProgress) {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        // Passed through unchanged; this class keeps no buffer offset.
        channelPlayer.onControllerPlay(offsetBufferProgress);
    }

    @Override
    public void onControllerPause() {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        channelPlayer.onControllerPause();
    }

    @Override
    public boolean isFullScreen() {
        return getChannelPlayerInstance(activity).fullScreen;
    }

    @Override
    public PlayerScreenUtils getPlayerScreenUtils() {
        return getChannelPlayerInstance(activity).getPlayerScreenUtils();
    }

    @Override
    public ProjectVariablesManager getProjectVariablesManager() {
        return BaseApp.getInstance().getProjectVariablesManager();
    }

    @Override
    public String getServiceAccountNumber() {
        return PreferenceUtils.getKeyServiceAccountNumber();
    }

    @Override
    public String getServiceAccountPass(String serviceAccountNumber) {
        String pass;
        try {
            // For the PRIME_TEL variant the password is the MD5 of a fixed prefix plus the account
            // number; other variants hash an empty input. If MD5 is unavailable, an empty password
            // is returned.
            pass = MD5.calculateMD5(BaseBuildConfigConstants.APP_VARIANT == EAppVariant.PRIME_TEL
                    ? "SERVICE-PASS-PREFIX-PLACEHOLDER-" + serviceAccountNumber
                    : "");
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            pass = "";
        }
        return pass;
    }

    @Override
    public void isShowLoadingBlock(Player.Callback callback) {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        channelPlayer.isShowLoadingBlock(callback);
    }

    public boolean onConfigurationChangedFullScreen() {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        // Returns whether full screen could be toggled.
        if (channelPlayer.canOpenFullScreen()) {
            channelPlayer.onFullScreen();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTouch(View v, MotionEvent event, int multiplicatorTick) {
        int viewWidth = v.getWidth();
        // The centre zone reaches an eighth of the width to each side. Example width 800: interval
        // 100, a tap before 300 rewinds, after 500 goes forward, and 300 to 500 toggles full
        // screen and posts the centre event.
        int interval = viewWidth / 8; //размер отступа в из центра
        boolean needRunAction = false;
        boolean isForward = false;
        boolean isBack = false;

        if (event.getX() < (viewWidth / 2 - interval))
            isBack = true;
        else if (event.getX() > (viewWidth / 2 + interval))
            isForward = true;
        else {
            onFullScreen();
            BusProvider.getInstanceBus().post(new DoubleTouchInCenterEvent());
            return true;
        }

        // Each tap seeks 10 seconds, back or forward; only the animation value is scaled. Example
        // multiplicatorTick 3: rewindVideo(-10), animation shows 30.
        int seconds = 10;
        int result = 0;
        if (isBack) {
            result = seconds * multiplicatorTick;
            seconds = -seconds;
            needRunAction = rewindVideo(seconds);
        } else if (isForward) {
            result = seconds * multiplicatorTick;
            needRunAction = rewindVideo(seconds);
        }

        // The animation runs only when the controller accepted the rewind.
        if (needRunAction) {
            ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
            if (isBack) {
                channelPlayer.runRewindBackAnimation(result);
            } else if (isForward) {
                channelPlayer.runRewindForwardAnimation(result);
            }
        }
        // Always reports the touch as handled.
        return true;
    }

    public boolean rewindVideo(int seconds) {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        return channelPlayer.myMediaController.rewindVideo(seconds);
    }

    @Override
    public boolean onFullScreen() {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        // In phone mode the orientation changes with the toggle; other modes post
        // OpenFullScreenEvent only when entering. Both return false when full screen cannot open.
        switch (BaseApp.getInstance().getAppMode()) {
            case PHONE_MODE:
                if (channelPlayer.canOpenFullScreen()) {
                    if (isFullScreen() && !channelPlayer.onlyPlayer) {
                        ((ABaseOperationActivity) activity).setOrientationPortrait(2);
                    } else {
                        ((ABaseOperationActivity) activity).setOrientationLandscape(1);
                    }
                    channelPlayer.onFullScreen();
                    return true;
                }
                return false;
            default:
                if (channelPlayer.canOpenFullScreen()) {
                    if (!isFullScreen()) {
                        BusProvider.getInstanceBus().post(new OpenFullScreenEvent());
                    }
                    channelPlayer.onFullScreen();
                    return true;
                }
                return false;
        }
    }

    @Override
    public void onChangeAspectRatio() {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        channelPlayer.applyAspectRatio();
    }

    @Override
    public int getAspectRatio() {
        long channelId = getPlayedChannelId();
        AspectRatioDomain ratioDomain = AspectRatioDomain.get(activity.getContentResolver(), AspectRatioDomain.ContentType.CHANNEL, channelId);
        // A ratio saved for this channel wins over the global preference.
        int aspectRatioType = ratioDomain != null ? ratioDomain.aspectRatio : AspectRatioPreference.getType(activity);
        return aspectRatioType;
    }

    @Override
    public void setAspectRatio(int type) {
        long channelId = getPlayedChannelId();
        // Saves only for a real channel id, with the current time in seconds.
        if (channelId > 0) {
            AspectRatioDomain aspectRatioDomain = new AspectRatioDomain(AspectRatioDomain.ContentType.CHANNEL, channelId, new Date().getTime() / 1000, type);
            aspectRatioDomain.save(activity.getContentResolver());
        }
    }

    @Override
    public boolean canPause() {
        // getAccessPause already requires isProgramRecorded, so pausing needs the channel pause
        // flag, a DVR URL and a recorded programme.
        return getAccessPause() && getOttDvr() && ((epgType == 2) || isProgramRecorded());
    }

    @Override
    public boolean canSeek() {
        EPGDomain epgDomain = getPlayedEpg();
        if (epgDomain == null) {
            return false;
        }

        // On air, seeking follows the pause-live flag; otherwise it needs a recorded programme and
        // previous access.
        boolean condition = epgDomain.onAir()
                ? isPauseliveAvailable()
                : (isProgramRecorded() && getAccessPrevious());

        if (getOttDvr() && condition) {
            return true;
        }

        // DVR with both pause and previous access allows seeking even when the check above fails.
        if (getOttDvr() && getAccessPause() && getAccessPrevious()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean canFullScreen() {
        // Channels always allow full screen.
        return true;
    }

    @Override
    public boolean canVolume() {
        return true;
    }

    @Override
    public int getType() {
        return TYPE_CHANNEL;
    }

    @Override
    public EAppVariant getAppVariant() {
        return BaseBuildConfigConstants.APP_VARIANT;
    }

    @Override
    public Locale getAudioTrackLang() {
        // The configured audio language is matched to ELangs without regard to case.
        return IEnumUtils.valueOfIgnoreCase(ELangs.class, ConfigManager.Companion.getInst().audioTrackLanguage()).getLocale();
    }

    @Override
    public void onStartSeekToProcess() {
        getChannelPlayerInstance(activity).onStartSeekToProcess();
    }

    @Override
    public boolean isPurchased() {
        // Channel playback reports fixed values from here down: not purchased, always available,
        // no EPG offset and no extra DRM parameters.
        return false;
    }

    @Override
    public boolean isChannelAvailable() {
        return true;
    }

    @Override
    public int getPlayedChannelEpgOffset() {
        return 0;
    }

    @Override
    public List<DrmAdditionalParam> getDrmAdditinalParams(Context context) {
        return null;
    }

    @Override
    public void showBookmarksDialog(List<Bookmark> bookmarks) {

    }

    @Override
    public void addBookmark() {

    }

    @Override
    public void onClickToPrevBtn(Context activity, boolean isPlaying, final IActionCallback callback) {
    }

    @Override
    public void onClickToNextBtn(Context activity, final IActionCallback callback) {
    }

    @Override
    public long getNowDeviceTime() {
        // Device time comes from the app's own clock.
        return DateInApp.getInst().getNewDateLong();
    }

    @Override
    public long getAuthorizeServerTime() {
        // Server authorization date in epoch milliseconds.
        return MetaDataManager.Companion.getInst().getServerAuthorizationDate().getTime();
    }

    @Override
    public long getAuthorizeDeviceTime() {
        return MetaDataManager.Companion.getInst().getServerAuthorizationDate().getTime();
    }
}
