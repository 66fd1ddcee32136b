/*
 * Controls channel playback on top of the base channel controller. It decides whether a program
 * plays live, time-shifted (TSTV) or as a network recording (NPVR), attaches DRM parameters for
 * that kind of playback, manages favorites and hands playback to a set-top box. initFirstUrl sets
 * epgType and newProgress from the program's status and the requested start position, and
 * startFirstUrl then starts playback unless a future program blocked it. DRM tokens come from
 * playState and are chosen by an action name that depends on epgType. The instance registers on
 * the event bus in its constructor, which refreshes the device list, and unregisters in onDestroy.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.DevicesUpdatedEvent;
import tv.caldalin.android.lime.mobile.event.ShareVideoEvent;
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener;
import tv.caldalin.android.lime.mobile.managers.DelayedActionExecutor;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DeviceManager;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.channels.EpgPlayState;
import tv.caldalin.android.lime.mobile.ui.base.utils.AppContextCaster;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying.RemotePlayingChannelFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.smartmedia.SmartMediaService;
import tv.caldalin.android.sdk.smartmedia.data.Event;
import tv.caldalin.android.smartplayer.enums.SwipeDirection;
import tv.caldalin.android.smartplayer.listener.AnimatePlayerListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.player.ChannelPlayer;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;

/**
 * Relies on getChannelPlayerInstance returning the LimeChannelPlayer singleton, so the casts to
 * LimeChannelPlayer below hold.
 */
public class ControlLimeChannelPlayer extends ControlZalaChannelPlayer implements AnimatePlayerListener {
    private final String TAG = ControlLimeChannelPlayer.class.getSimpleName();

    private EpgPlayState playState;
    private SmartMediaService smartMediaService;

    private String lastSmartmediaPath = "";

    private List<Device> deviceList;
    private List<Event> timeLineEvents;

    /**
     * Minutes of padding around a recording, set by setPlayRecordParams: recordIncMin extends the
     * NPVR end position and recordDecMin moves the NPVR start back, both converted with * 60 *
     * 1000.
     */
    private int recordIncMin = 0;
    private int recordDecMin = 0;

    /**
     * Reset to true by each checkCanStartFirstEpg call and set to false only for a future program;
     * startFirstUrl does nothing while it is false.
     */
    private boolean canStartFirstEpg = true;

    /**
     * Milliseconds compared in openVideoInStb against getNowTime() minus the current position; for
     * live playback below this value the set-top box receives no offset.
     */
    private int differenceTimeForLive = 50000;
    private long mChannelId;
    private long mCategoryId;
    private int mPositionForReturn;

    /**
     * Timer that stops playback after the allowed time for a non-recorded program; next and
     * previous clicks destroy it before switching, so at most one is pending.
     */
    private DelayedActionExecutor stopPlayerExecutor;

    /**
     * Fires from stopPlayerExecutor and stops the player once the non-recorded time limit runs
     * out.
     */
    private DelayedActionExecutor.DelayedActionListener epgStopListener = new DelayedActionExecutor.DelayedActionListener() {
        @Override
        public void run() {
            stop();
        }
    };

    public void setPlayState(EpgPlayState state) {
        this.playState = state;
    }

    public EpgPlayState getPlayState() {
        return this.playState;
    }

    /**
     * The bus registration made here is undone only in onDestroy.
     */
    public ControlLimeChannelPlayer(FragmentActivity act, EpgPlayListener epgPlayListener) {
        super(act, epgPlayListener);
        BusProvider.getInstanceBus().register(this);
    }

    @Override
    public ZalaChannelPlayer getChannelPlayerInstance(FragmentActivity act) {
        return LimeChannelPlayer.getInstance(act);
    }


    @Override
    public boolean getAccessPrevious() {
        // Dereferences playedChannel without a check, so a channel must already be played.
        return playedChannel.channel.getTstvActive();
    }

    /**
     * True when a next program exists and either it is recordable or the current one is recordable
     * while the next is not. For example, a recordable current with a non-recordable next gives
     * true, and two non-recordable programs give false.
     */
    @Override
    public boolean getAccessNextButton() {

        if (nextEpg != null) {

            if (nextEpg.getRecordable())
                return true;
            // Reached only when nextEpg is not recordable, and playedEpg is read here without a
            // null check.
            if (playedEpg.getRecordable() && !nextEpg.getRecordable())
                return true;
        }

        return false;
    }

    /**
     * Same rule as getAccessNextButton, applied to the previous program.
     */
    @Override
    public boolean getAccessPrevButton() {

        if (prevEpg != null) {

            if (prevEpg.getRecordable())
                return true;
            if (playedEpg.getRecordable() && !prevEpg.getRecordable())
                return true;
        }

        return false;
    }

    /**
     * Recordings can always be paused; other types defer to the base rule.
     */
    @Override
    public boolean canPause() {
        if (epgType == EPG_TYPE_NPVR) return true;
        return super.canPause();
    }

    /**
     * Outside NPVR, seeking needs both the base permission and a recorded program.
     */
    @Override
    public boolean canSeek() {
        if (epgType == EPG_TYPE_NPVR) return true;
        return super.canSeek() && isProgramRecorded();
    }

    @Override
    public boolean isAnimateAvailable() {
        return true;
    }

    @Override
    public boolean isBitrateAvailable() {
        return true;
    }

    @Override
    public boolean isAutoCurrentBitrateVisible() {
        // Reads a field straight off the player singleton.
        return ((LimeChannelPlayer) getChannelPlayerInstance(activity)).autoCurrentBitrateVisible;
    }

    @Override
    public boolean isFavorite() {
        // A channel counts as favorite when a local FavoritesDomain row exists for its id.
        return getPlayedChannel() != null && FavoritesDomain.load(activity, getPlayedChannelId()) != null;
    }

    @Override
    public boolean isFavoriteAvailable() {
        return true;
    }

    /**
     * Acts only on a change of state, so adding an existing favorite or removing a missing one
     * does nothing. Without a played channel or a current profile it is a no-op.
     */
    @Override
    public void setFavorite(boolean favorite) {
        if (getPlayedChannel() == null) {
            return;
        }

        Profile curProfile = DataCache.getInst().getCurProfile();

        if (curProfile == null) {
            return;
        }

        FavoritesDomain favoriteChannel = FavoritesDomain.load(activity, getPlayedChannelId());

        if (favoriteChannel != null) {
            if (!favorite) {
                // Removal starts the service with code 1 and leaves the local row in place here.
                activity.startService(FavoritesService.newIntent(activity, getPlayedChannelId(), 1));
            }
        } else {
            if (favorite) {
                // The local row is saved before the service starts, so isFavorite reports true at
                // once.
                favoriteChannel = new FavoritesDomain("Channels", curProfile.getIdString(), getPlayedChannelId(), 0);
                favoriteChannel.save(activity.getBaseContext());

                activity.startService(FavoritesService.newIntent(activity, getPlayedChannelId(), 0));
            }
        }
    }

    /**
     * Only TSTV playback moves forward. If the played program is the one airing now, it jumps to
     * live. Otherwise it fetches the next program with its DRM token and, for a non-recordable
     * program, arms a timer that stops playback. Other types report success without changing
     * anything.
     */
    @Override
    public void onClickToNextBtn(final Context ctx, final ChannelPlayerListener.IActionCallback callback) {
        if (getEpgType() == ControlZalaChannelPlayerData.EPG_TYPE_TSTV) {

            if (getPlayedOnlineEpgId() == getPlayedEpgId()) {
                switchToLive();
                callback.onSuccess();
            } else {
                getNextEpgWithDrm(ctx, new ControlZalaChannelPlayerData.IEpgWithDrmListener() {
                    @Override
                    public void onResult(EPGDomain epg, DRMToken token) {

                        // Cancels any stop timer armed for an earlier program, so it cannot cut
                        // off the new one.
                        if (stopPlayerExecutor != null)
                            stopPlayerExecutor.destroy();

                        if (epg == null) {
                            callback.onFailed();
                        } else {

                            setDrmToken(token);

                            if (!epg.getRecordable()) {

                                // The limit comes from preferences, with a default of 300000 ms
                                // (five minutes).
                                int nonRecDur = PreferenceUtils.getInt("key_play_non_recorded_content", 300000);
                                stopPlayerExecutor = new DelayedActionExecutor(nonRecDur, epgStopListener);
                                stopPlayerExecutor.start();
                            }

                            switchToEpg(EPG_TYPE_TSTV, epg);

                            callback.onSuccess();
                        }
                    }
                });
            }
        } else {
            callback.onSuccess();
        }
    }

    /**
     * The first click restarts the current program from position 1. Later clicks load the previous
     * program, which plays only when its channel allows access to earlier content.
     */
    @Override
    public void onClickToPrevBtn(final Context ctx, boolean firstPrevBtnClick, final ChannelPlayerListener.IActionCallback callback) {
        if (firstPrevBtnClick) {
            if (getPlayedEpg() == null) {
                callback.onFailed();
            } else {
                switchToEpg(EPG_TYPE_TSTV, getPlayedEpg());
                callback.onSuccess();
            }
        } else {

            getPrevEpgWithDrm(ctx, new ControlZalaChannelPlayerData.IEpgWithDrmListener() {
                @Override
                public void onResult(EPGDomain epg, DRMToken token) {

                    if (stopPlayerExecutor != null)
                        stopPlayerExecutor.destroy();

                    if (epg == null) {
                        callback.onFailed();
                    } else {

                        setDrmToken(token);

                        ChannelDomain channelDomain = ChannelWorker.getChannelById(ctx, epg.epg.getChannelId());

                        // Neither callback runs when the channel is not found or lacks previous
                        // access.
                        if (channelDomain != null && channelDomain.isAccessPrevious()) {

                            if (!epg.getRecordable()) {

                                int nonRecDur = PreferenceUtils.getInt(
                                        "key_play_non_recorded_content",
                                        300000);
                                // Plays only the tail of a non-recordable program. With a program
                                // duration of 3600000 and the 300000 default, playback starts at
                                // 3300000, leaving the last 300000. A program shorter than the
                                // limit yields a negative position.
                                int nonRecPosition = epg.getProgramDuration() - nonRecDur;

                                switchToEpgSpecialPosition(EPG_TYPE_TSTV, epg, nonRecPosition);

                                callback.onSuccess();
                            } else {
                                switchToEpg(EPG_TYPE_TSTV, epg);

                                callback.onSuccess();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null when the channel has no positive DRM id or no matching DRM resource. The
     * channel lookup result is dereferenced without a check.
     */
    @Override
    public List<DrmAdditionalParam> getDrmAdditinalParams(Context context) {
        List<DrmAdditionalParam> list = null;
        ChannelDomain channel = ChannelWorker.getChannelById(context, getPlayedChannelId());

        if (channel.channel.getDrmId() != null && channel.channel.getDrmId() > 0) {
            Dictionary drmResource = ContentWorker.getDrmResourceById(channel.channel.getDrmId());
            if (drmResource != null) {
                list = drmResource.getDrmAdditionalParams();
            }
        }
        return list;
    }

    /**
     * Skipped entirely when checkCanStartFirstEpg found a future program. Otherwise it starts
     * playback and wires the player's touch listener back to this controller.
     */
    @Override
    public void startFirstUrl() {
        if (canStartFirstEpg) {
            super.startFirstUrl();
            getChannelPlayerInstance(activity).setPlayOnOnTouchListener(this);
        }
    }

    /**
     * A null program always passes. A future program instead selects the channel, wires the
     * player's listeners to this controller, stops the player and hides it, so nothing plays.
     */
    private boolean checkCanStartFirstEpg(long channelId, EPGDomain epg) {

        canStartFirstEpg = true;

        if (epg != null) {

            // a future program cannot be played yet, so only the channel is selected
            if (epg.inFuture()) {

                updatePlayedChannel(channelId);
                updateSelectedChannel(channelId);

                ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);

                channelPlayer.setTitle("");
                channelPlayer.setChannelPlayerListener(this);
                channelPlayer.setPlayerListener(this);
                channelPlayer.addListener();
                channelPlayer.stop();

                hidePlayer();

                canStartFirstEpg = false;


            }

        }
        return canStartFirstEpg;
    }

    /**
     * Sets epgType and newProgress before startFirstUrl runs. It returns early for a future
     * program, and otherwise records the channel, category and return position that changeFragment
     * uses later.
     */
    public void initFirstUrl(long channelId,
                             EPGDomain epg,
                             String playRecord,
                             long categoryId,
                             int positionForReturn,
                             long startPosition,
                             boolean initStartPosition) {

        if (!checkCanStartFirstEpg(channelId, epg))
            return;

        if (!TextUtils.isEmpty(playRecord)) {
            setPlayRecord(playRecord);
        }

        updatePlayedChannel(channelId);
        updateSelectedChannel(channelId);

        if (epg != null) {
            // epgType is read here before this method assigns it, so the NPVR shift applies only
            // when the controller already holds that type.
            long epgStartDate = epg.epg.getStartDate().getTime();

            if (epgType == ControlZalaChannelPlayerData.EPG_TYPE_NPVR) {
                // Moves the reference start back by the padding. For example, recordDecMin 2 moves
                // it 120000 ms earlier, so a position 60000 ms after the program start becomes
                // 180000.
                epgStartDate -= recordDecMin * 60 * 1000;
            }

            int epgStatus = ContentWorkerEpgUtils.getStatusEpg(epg);

            switch (epgStatus) {
                // With a requested position and pause support, this plays TSTV offset from the
                // program start. For example, a program start of 0 and a startPosition of 900000
                // give newProgress 900000. Otherwise it plays live from 0.
                case 0:
                    if (initStartPosition && canPause()) {
                        epgType = ControlZalaChannelPlayerData.EPG_TYPE_TSTV;
                        newProgress = (int) (startPosition - epgStartDate);
                    } else {
                        epgType = ControlZalaChannelPlayerData.EPG_TYPE_LIVE;
                        newProgress = 0;
                    }

                    updatePlayedEpg(epg);
                    break;
                // Keeps NPVR if set and uses TSTV otherwise. A missing position starts at 1, and a
                // position before the program start is clamped to 1, so newProgress is never below
                // 1.
                case 2:
                    if (epgType != ControlZalaChannelPlayerData.EPG_TYPE_NPVR) {
                        epgType = ControlZalaChannelPlayerData.EPG_TYPE_TSTV;
                    }

                    if (startPosition <= 0) {
                        startPosition = 1;
                    } else {
                        startPosition = startPosition - epgStartDate;
                    }

                    newProgress = (int) startPosition;

                    if (newProgress <= 0) {
                        newProgress = 1;
                    }

                    updatePlayedEpg(epg);
                    break;
                // Any other status plays live, leaving newProgress and the played program
                // unchanged.
                default:
                    epgType = ControlZalaChannelPlayerData.EPG_TYPE_LIVE;
                    break;
            }
        } else {
            epgType = ControlZalaChannelPlayerData.EPG_TYPE_LIVE;
            newProgress = 0;
        }

        mCategoryId = categoryId;
        mChannelId = channelId;
        mPositionForReturn = positionForReturn;

        // The device list loads asynchronously, so getStbDeviceList returns null or the previous
        // list until the callback arrives.
        initDevicesList();
    }

    public void setPlayRecordParams(int incMin, int decMin) {
        recordIncMin = incMin;
        recordDecMin = decMin;
    }

    /**
     * For NPVR it moves a positive start back by the padding; for example, recordDecMin 5
     * subtracts 300000. Zero or negative values pass through unchanged.
     */
    @Override
    public long getStartPosition() {
        long startPos = super.getStartPosition();

        //for npvr add time dec
        if (epgType == ControlZalaChannelPlayerData.EPG_TYPE_NPVR && startPos > 0) {
            startPos = startPos - (recordDecMin * 60 * 1000);
        }

        return startPos;
    }

    /**
     * For NPVR it extends a positive end by the padding; for example, recordIncMin 3 adds 180000.
     */
    @Override
    public long getEndPosition() {
        long endPos = super.getEndPosition();

        //for npvr add time inc
        if (epgType == ControlZalaChannelPlayerData.EPG_TYPE_NPVR && endPos > 0) {
            endPos = endPos + (recordIncMin * 60 * 1000);
        }

        return endPos;
    }

    /**
     * Called on the bus when devices change; it needs the registration made in the constructor.
     */
    @Subscribe
    public void deviceReload(DevicesUpdatedEvent deviceReloadEvents) {
        initDevicesList();
    }

    @Override
    public List<Device> getStbDeviceList() {
        return deviceList;
    }

    /**
     * Sharing needs a played program; the event carries both the program and its channel.
     */
    @Override
    public void shareVideo() {
        if (playedEpg != null) {
            BusProvider.getInstanceBus().post(new ShareVideoEvent(playedEpg, playedChannel));
        }
    }

    @Override
    public String getPlayingMediaName() {
        // Returns an empty string when no channel is played.
        if (playedChannel != null) {
            return playedChannel.channel.getName();
        }
        return "";
    }

    /**
     * On error the stack trace is only printed and deviceList keeps its previous value.
     */
    private void initDevicesList() {
        DeviceManager deviceManager = new DeviceManager();

        deviceManager.getSTBDevices(new DeviceManager.ICallback<List<Device>>() {
            @Override
            public void onSuccess(List<Device> result) {
                deviceList = result;
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Passes no start position with initStartPosition false, so status 0 always plays live and
     * status 2 starts at 1.
     */
    public void initFirstUrl(long channelId,
                             EPGDomain epg,
                             String playRecord,
                             long lastCurrentCatId,
                             int positionForReturn) {

        initFirstUrl(
                channelId,
                epg,
                playRecord,
                lastCurrentCatId,
                positionForReturn,
                0,
                false);
    }

    @Override
    public void switchToLive() {
        super.switchToLive();
    }

    /**
     * Starts the program at relative position 1.
     */
    public void switchToEpg(int type, EPGDomain mDomain) {
        switchToEpgSpecialPosition(type, mDomain, 1);
    }

    /**
     * The type is set first because setDrmToken(EPGDomain) reads epgType to pick the DRM action.
     * The played program is updated only when the instance differs, since the check compares
     * references.
     */
    public void switchToEpgSpecialPosition(int type, EPGDomain mDomain, int position) {
        setEpgType(type);

        if (getPlayedEpg() != mDomain) {
            updatePlayedEpg(mDomain);
        }

        setDrmToken(mDomain);

        // The LIVE type ignores position and goes to live; every other type switches to the
        // program and then seeks to the given relative position.
        if (getEpgType() == ControlZalaChannelPlayerData.EPG_TYPE_LIVE) {
            switchToLive();
        } else {
            switchToEpg(type, mDomain.epg.getId(), mDomain.epg.getStartDate());
            getChannelPlayerInstance(activity).seekToRelative(position);
        }
    }

    @Override
    public IntSizeUtils getTouchPosition(MotionEvent event) {
        // Always reports the origin, whatever the event.
        return new IntSizeUtils(0, 0);
    }

    /**
     * Checks connectivity first, and on success sends the notification on a pool thread. Failures,
     * a null device and no connection each show a toast through handleResult.
     */
    @Override
    public void openVideoInStb(final Device selectedDevice) {
        ConnectUtils connectUtils = new ConnectUtils();
        connectUtils.isOnline(new ConnectUtils.Callback() {
            @Override
            public void onResult(boolean isConnected) {
                if (isConnected) {
                    LimeChannelPlayer lcp = (LimeChannelPlayer) getChannelPlayerInstance(activity);

                    if (selectedDevice != null) {
                        MetaDataManager.Companion.getInst().getUID();
                        // The position is captured here, before the pool thread runs.
                        final long currentPosition = lcp.getCurrentPosition();
                        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    long startTime = getNowTime() - currentPosition;
                                    int type = getEpgType();
                                    if (type == ControlZalaChannelPlayerData.EPG_TYPE_NPVR) {
                                        // The NPVR offset is absolute seconds: program start plus
                                        // position. For example, a start of 3600000 ms and a
                                        // position of 90000 give 3690.
                                        Long offset = (playedEpg.epg.getStartDate().getTime() + currentPosition) / 1000;
                                        MetaDataManager.Companion.getFactoryDAO().getNotificationsDAO().
                                                sendNPVRNotificationToDevice(selectedDevice.getUid(),
                                                        playedEpg.epg.getId(), offset);
                                    } else {
                                        // a null offset means the device plays live
                                        Long offset;
                                        // Non-live playback sends the position in seconds. Live
                                        // sends null, so the device plays live, unless now minus
                                        // position reaches differenceTimeForLive; for example,
                                        // 20000 gives null.
                                        if (type != ControlZalaChannelPlayerData.EPG_TYPE_LIVE ||
                                                startTime >= differenceTimeForLive) {
                                            offset = currentPosition / 1000;
                                        } else {
                                            offset = null;
                                        }

                                        MetaDataManager.Companion.getFactoryDAO().getNotificationsDAO().
                                                sendBroadcastChannelNotificationToDevice(selectedDevice.getUid(),
                                                        mChannelId, offset);
                                    }
                                } catch (SdkException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
                                    // The toast goes through handleResult, and the return keeps
                                    // changeFragment from running after a failed send.
                                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(activity, e.getMessage());
                                        }
                                    });
                                    e.printStackTrace();
                                    return;
                                }
                                // Reached only after the notification was sent without an
                                // exception.
                                changeFragment(selectedDevice);
                            }
                        });
                    } else {
                        BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(activity, "UNKNOWN ERROR!");
                            }
                        });
                    }
                } else {
                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, activity.getString(R.string.message_base_loader_fragment_server_error));
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the UI thread and opens the remote-playing fragment that matches the app mode,
     * passing the ids saved by initFirstUrl. The program id is 0 when nothing is played.
     */
    private void changeFragment(final Device selectedDevice) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EAppMode mode = ((ABaseActivity) activity).getAppMode();
                AppContextCaster<ABaseActivity> caster = new AppContextCaster<>((ABaseActivity) activity);

                boolean isOnlyChannelPlayer = getChannelPlayerInstance(activity).onlyPlayer;

                switch (mode) {
                    case PHONE_MODE:
                        long epgId = (getPlayedEpg() != null && getPlayedEpg().epg != null) ? getPlayedEpg().epg.getId() : 0;

                        // Phone mode leaves full screen before the fragment changes; tablet mode
                        // does not.
                        if (isFullScreen())
                            onFullScreen();

                        caster.castTablet().addFragmentWithResetToFirst(
                                RemotePlayingChannelFragment.newInstance(mCategoryId,
                                        mChannelId,
                                        epgId,
                                        mPositionForReturn,
                                        selectedDevice.getUid(),
                                        isOnlyChannelPlayer)
                        );
                        break;

                    case TABLET_MODE:
                        long tabletEpgId = (getPlayedEpg() != null && getPlayedEpg().epg != null) ? getPlayedEpg().epg.getId() : 0;

                        caster.castTablet().addFragmentWithResetToFirst(
                                tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying.RemotePlayingChannelFragment.
                                        newInstance(mCategoryId,
                                                mChannelId,
                                                tabletEpgId,
                                                mPositionForReturn,
                                                selectedDevice.getUid(),
                                                isOnlyChannelPlayer)
                        );
                        break;
                }
            }

        });
    }

    @Override
    public boolean canFullScreen() {
        return true;
    }

    @Override
    public boolean getAccessNextPrevButton() {
        return true;
    }

    @Override
    public void onSwipe(SwipeDirection direction) {
        super.onSwipe(direction);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed.
        return false;
    }

    @Override
    public void resetAnimation() {

    }

    /**
     * Any exception from unregister is only printed, so teardown still completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            BusProvider.getInstanceBus().unregister(this);
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a token only for channels with widevine in either DRM type. LIVE maps to "live" and
     * NPVR to "npvr". TSTV maps to "pauselive" while device time lies strictly inside the program
     * (a program from 0 to 3600000 at time 1800000) and to "tstv" otherwise. Any other type gives
     * no action and so null. It needs a non-null playState.
     */
    public DRMToken getDrmTokenForEpg(EPGDomain epg) {

        DRMToken token = null;
        Channel channel = playState.getChannel().channel;

        if ((channel.getDrmType() != null && channel.getDrmType().equals("widevine"))
                || (channel.getDvrDrmType() != null && channel.getDvrDrmType().equals("widevine"))) {

            List<DRMToken> tokensList = playState.getDrmToken();
            String action = null;

            if (epgType == ControlZalaChannelPlayerData.EPG_TYPE_LIVE) {
                action = "live";
            } else if (epgType == ControlZalaChannelPlayerData.EPG_TYPE_TSTV) {

                long time = getNowDeviceTime();

                long startTime = epg.epg.getStartDate().getTime();
                long endTime = epg.epg.getEndDate().getTime();

                if (startTime < time && time < endTime)
                    action = "pauselive";
                else
                    action = "tstv";

            } else if (epgType == ControlZalaChannelPlayerData.EPG_TYPE_NPVR) {
                action = "npvr";
            }

            token = findDRMTokenByAction(tokensList, action);
        }

        return token;
    }

    /**
     * Returns the first token whose action list contains the action, so list order decides when
     * several match. A null or empty list, or an empty action, gives null.
     */
    private DRMToken findDRMTokenByAction(List<DRMToken> tokens, String action) {
        if (tokens != null && !tokens.isEmpty() && !TextUtils.isEmpty(action)) {
            for (DRMToken t : tokens) {
                if (t.getActions() != null && !t.getActions().isEmpty()) {
                    for (String a : t.getActions()) {
                        if (a.equals(action))
                            return t;
                    }
                }
            }
        }

        return null;
    }

    public void setRecordPlayer(boolean setRecordPlayer) {

        // A record-only player hides the full-screen icon.
        getChannelPlayerInstance(activity).onlyPlayer = setRecordPlayer;
        getChannelPlayerInstance(activity).showFullScreenIcon(!setRecordPlayer);
    }

    /**
     * Without playState the token stays null, and the fallback finds no license server, so DRM
     * params are cleared.
     */
    @Override
    public void setDrmToken(EPGDomain epg) {

        DRMToken tokens = null;

        if (playState != null) {
            tokens = getDrmTokenForEpg(epg);
        }

        setDrmToken(tokens);
    }

    /**
     * A token supplies its first license server, or an empty string when it has none. Without a
     * token, playState's license server and headers are used, and with no server the DRM params
     * are set to null.
     */
    public void setDrmToken(DRMToken token) {

        if (token != null) {

            String licenseServer = "";

            if (token.getLicenseServers() != null && token.getLicenseServers().size() > 0) {
                licenseServer = token.getLicenseServers().get(0);
            }

            setDrmParams(new DRMParams(token.getToken(), licenseServer));

        } else {

            String licenseServer = null;
            List<String> serverHeaders = null;

            if (playState != null) {
                licenseServer = playState.getLicenseServer();
                serverHeaders = playState.getLicenseServerHeaders();
            }

            if (licenseServer != null) {
                setDrmParams(new DRMParams(licenseServer, serverHeaders));
            } else {
                setDrmParams(null);
            }
        }
    }

    /**
     * Replaces every stored token whose first action equals the new token's first action, then
     * applies the new token. playState must be non-null when a token is given.
     */
    public void updateDrmToken(DRMToken token) {

        if (token != null) {

            for (int i = 0; i < playState.getDrmToken().size(); i++) {

                if (token.getActions() != null
                        && token.getActions().size() > 0
                        && playState.getDrmToken().get(i).getActions() != null
                        && playState.getDrmToken().get(i).getActions().size() > 0
                        && playState.getDrmToken().get(i).getActions().get(0).equals(token.getActions().get(0))) {
                    playState.getDrmToken().set(i, token);
                }
            }

        }

        setDrmToken(token);
    }
}
