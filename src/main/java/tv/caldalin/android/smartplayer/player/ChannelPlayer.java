/*
 * Drives channel and programme playback on top of AnimatePlayer, turning play, pause, block, error
 * and blackout requests into a numeric state and a matching set of visible overlay views.
 * switchToState picks the player action and calls switchView, which shows the layers and records
 * the state. The startFirstUrl, restartUrl and startNewUrl entry points decide between a full
 * reload and a seek inside the current stream. Two repeating executors carry the reporting. One
 * sends media positions, gated by the static timing fields shared by every instance. The other
 * sends OTT keep-alive events, and addOttSpy buffers events until startAddOttSpy is called.
 */
package tv.caldalin.android.smartplayer.player;

import android.graphics.Bitmap;
import android.media.TimedText;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;
import tv.caldalin.android.smartplayer.listener.ChannelEpgFragmentListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.listener.SmartPlayerListener;
import tv.caldalin.android.smartplayer.managers.DelayedRepeatableActionExecutor;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.android.smartplayer.utils.LogUtils;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;
import tv.caldalin.android.smartplayer.views.MyMediaControllerOffset;

/**
 * Provide basic fields and execute common actions and logic for player with channel player type.
 *
 * @see Player
 */
public abstract class ChannelPlayer extends AnimatePlayer implements IPlayer {

    public final static String TAG = "ChannelPlayer";

    /**
     * Static, so one pause flag is shared by all channel players; the media-position runnable
     * reads it to stop its own timer.
     */
    private static boolean isPause = true;
    public long channelId = 0L;
    public long epgId = 0L;
    public boolean isEpgBlackoutEnabled = false;
    public String epgBlackoutImageUrl = "";
    protected RequestManager requestManager;
    protected ChannelPlayerListener channelPlayerListener;
    protected int epgType = 1;
    protected ChannelEpgFragmentListener channelEpgFragmentListener;
    /**
     * Time at which the current playback period started being timed, in milliseconds; 0 means no
     * timing is running and the periodic runnable skips sending.
     */
    protected static long lastUpdateTime;
    /**
     * How long playback must run before media positions may be sent; starts at 120000 ms and
     * onChangeEpg replaces it with a tenth of the programme time.
     */
    protected static long waitTimeToSendMediaPosition = 120000;//ms
    /**
     * Sticky permission flag: once canAddChannelMediaPosition sets it, it stays true until
     * resetParams, onChangeEpg or onPrepared clear or reset it.
     */
    private static boolean canAddMediaPosition;
    protected SmartMediaListener smartMediaListener = null;
    /**
     * Pattern used by setVideoUrl to format the start and end positions appended to the URL for
     * one app variant.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

    /**
     * Last action passed to addMediaPosition, replayed by seekToRelative and
     * addMediaPositionWithLastAction.
     */
    protected EPlayerAction lastPlayerAction = EPlayerAction.PLAY;

    /**
     * The preview layout is applied right after the parent constructor, which must already have
     * set up the container and the playerScreenUtils it reads.
     */
    public ChannelPlayer(FragmentActivity activity, View view, PlayerScreenUtils utils, String name, boolean onlyPlayer) {
        super(activity, view, utils, name, onlyPlayer);
        toPreviewSize();
        requestManager = Glide.with(activity);
    }

    /**
     * Clears the timing so that after a pause no position is sent until a new period has run for
     * waitTimeToSendMediaPosition.
     */
    public void resetParams() {
        lastUpdateTime = 0;
        canAddMediaPosition = false;
    }

    /**
     * Example: departureTime 3600000 gives a wait of 360000 ms. For any epgType other than 1,
     * sending is allowed at once without waiting.
     */
    public void onChangeEpg(long departureTime) {
        waitTimeToSendMediaPosition = (long) (departureTime * 0.1);
        canAddMediaPosition = epgType != 1;
        lastUpdateTime = System.currentTimeMillis();
    }


    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        // Re-shows the video layer while keeping the recorded state, then restarts both periodic
        // reporters.
        switchView(1, state);
        channelMediaPositionHandler.resume();
        channelOttSpyHandler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        // Timing is reset on pause so the wait window starts again after resume.
        resetParams();
        channelMediaPositionHandler.pause();
        channelOttSpyHandler.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The stop event also pauses the OTT keep-alive timer inside addOttSpy.
        addOttSpy(ECareStatisticStatus.stop);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setPlayerError(String message) {
        setErrorMessage(message);
    }

    /**
     * Resumes from a paused-like state or restarts playback, as decided in switchToState case 1,
     * and restarts timing. A player with epgType 1 switches to epgType 0 here, so its later OTT
     * events use DVRS/DVRP instead of the DVRL variants.
     */
    @Override
    public void onControllerPlay() {
        switchToState(1);
        lastUpdateTime = System.currentTimeMillis();
        if (canAddChannelMediaPosition())
            addMediaPosition(EPlayerAction.PLAY, true);

        if (epgType == 1)
            epgType = 0;

        addOttSpy(ECareStatisticStatus.play);
    }

    /**
     * The position is not used; events are only sent when the player is already playing and
     * epgType is still 1.
     */
    @Override
    public void onControllerPlay(int position) {
        if (myCaldalinPlayer.isPlaying()) {
            if (epgType == 1) {
                lastUpdateTime = System.currentTimeMillis();
                if (canAddChannelMediaPosition())
                    addMediaPosition(EPlayerAction.PLAY, true);
                addOttSpy(ECareStatisticStatus.play);
            }
        }
    }

    /**
     * Clearing lastUpdateTime means the position is sent only if the sticky flag was already set.
     * Both pause events that follow also pause the OTT timer.
     */
    @Override
    public void onControllerPause() {
        switchToState(2);
        lastUpdateTime = 0;
        if (canAddChannelMediaPosition())
            addMediaPosition(EPlayerAction.PAUSE, true);

        if (epgType == 1)
            addOttSpy(ECareStatisticStatus.DVRLP);
        else
            addOttSpy(ECareStatisticStatus.DVRP);

        addOttSpy(ECareStatisticStatus.pause);
    }


    /**
     * An only-player layout uses preview type 2 and is centred; otherwise type 0 is used and the
     * container is aligned to the top. Sizes and margins all come from playerScreenUtils for that
     * type.
     */
    @Override
    public void toPreviewSize() {
        int topMargin;
        int leftMargin;
        int width;
        int height;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();

        int viewType = 0;
        if (onlyPlayer) {
            viewType = 2;
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams.gravity = Gravity.TOP;
        }
        width = playerScreenUtils.getPreviewWidth(viewType);
        height = playerScreenUtils.getPreviewHeight(viewType);
        topMargin = playerScreenUtils.getPreviewTopMargin(viewType);
        leftMargin = playerScreenUtils.getPreviewLeftMargin(viewType);

        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = leftMargin;
        container.setLayoutParams(layoutParams);
        setVideoAnimateSize(false, false);
    }

    /**
     * States: 0 start, 1 play, 2 pause, 3 stub, 4 and 8 error view, 6 blocked, 7 paused with image
     * and stub, 9 blackout. Case 4 records state 3 and case 8 records state 2, because switchView
     * stores its second argument rather than the view type.
     */
    @Override
    public void switchToState(int state) {
        switch (state) {
            case 0:
                // Leaving blackout (state 9) unmutes before restarting, since blackout muted the
                // sound.
                if (this.state == 9 && isMuted()) {
                    unmuteSound();
                }
                // The loading view is shown and state 1 is recorded before startPlay, so getState
                // reports play while the stream prepares.
                switchView(0, 1);
                if (epgType == 2)
                    myCaldalinPlayer.setStartWhenPrepared(true);
                startPlay(seek);
                // With blackout enabled, playback still starts but the blackout image and mute are
                // applied on top at once.
                if (isEpgBlackoutEnabled)
                    switchToState(9);
                break;
            case 1:
                // Only these states can resume the existing playback; any other state, such as 3
                // after a new URL, falls through to a full start via state 0.
                if (this.state == 2 ||
                        this.state == 1 ||
                        this.state == 6 ||
                        this.state == 7) {
                    resume();
                    switchView(1, state);
                } else {
                    switchToState(0);
                }
                break;
            case 2:
                pause();
                switchView(2, state);
                break;
            case 3:
                switchView(3, state);
                break;
            case 4:
                switchView(4, 3);
                break;
            case 6:
                switchView(6, state);
                break;
            case 7:
                pause();
                switchView(7, state);
                break;
            case 8:
                switchView(4, 2);
                break;
            case 9:
                muteSound();
                // Blackout keeps the current state value, so it overlays the screen without
                // changing what getState reports.
                switchView(9, this.state);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the visibility of the video, loading, image, error, stub, block and blackout layers for
     * one view type, then stores the given state. View types 1 and 2 redirect to blackout when it
     * is enabled; the recursive call stores the state before returning.
     */
    @Override
    public void switchView(int viewType, int state) {
        switch (viewType) {
            case 0:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                resetImageLayout();
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                if (isEpgBlackoutEnabled) {
                    switchView(9, state);
                    muteSound();
                    return;
                }
                if (isMuted()) {
                    unmuteSound();
                }
                myMediaController.setAutoHide(true);
                // Reaching the playing view marks the player as started, which
                // startFirstUrl(FragmentActivity, long, long, ...) sets back to true.
                mediaPlayerNeverStarted = false;
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                if (isEpgBlackoutEnabled) {
                    switchView(9, state);
                    return;
                }
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                // Auto-hide is turned off so the controller stays visible while the stub is shown.
                myMediaController.setAutoHide(false);
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 4:
                videoContent.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 5:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 6:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.VISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 7:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;

            case 9:
                videoContent.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.VISIBLE);
                String epgBlackoutUrl;
                if (epgBlackoutImageUrl.startsWith("https://")) {
                    epgBlackoutUrl = epgBlackoutImageUrl;
                } else {
                    epgBlackoutUrl = getIconFullUrl(epgBlackoutImageUrl);
                }
                if (epgBlackoutUrl != null)
                    epgBlackoutUrl = epgBlackoutUrl.split("&")[0].replaceAll("(?<!:)//", "/");
                LogUtils.d(TAG, "blackout image: " + epgBlackoutUrl);
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager.load(epgBlackoutUrl)
                        .error(R.drawable.ic_empty_view)).fitCenter()).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(imgBlackout);
                break;
            default:
                break;
        }
        // The state is stored after the views change, and callers pass the state they want
        // recorded, which may differ from the view type.
        this.state = state;
    }

    public void setChannelPlayerListener(ChannelPlayerListener channelPlayerListener) {
        this.channelPlayerListener = channelPlayerListener;
    }


    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * Binds the controller and replaces the player's callback object with one that routes player
     * events into this class's hooks and reporting. Each startFirstUrl overload calls it again.
     */
    @Override
    public void addListener() {
        addTouchListener();
        if (myMediaController != null) {
            myMediaController.setSurfaceViewListeners(myCaldalinPlayer, playerListener, channelPlayerListener, smartMediaListener);
            myMediaController.setEnabled(myCaldalinPlayer.isPrepared());
            myMediaController.setClickable(true);
        }

        // Most callbacks delegate to overridable methods of ChannelPlayer, so subclasses change
        // behaviour there rather than here.
        myCaldalinPlayer.setListeners(new SmartPlayerListener() {

            @Override
            public int getCurrentPositionRelative() {
                return myCaldalinPlayer.getCurrentPositionRelative();
            }

            @Override
            public boolean stopUnavailableLive() {
                return ChannelPlayer.this.stopUnavailableLive();
            }

            @Override
            public boolean stopUnavailableContent(int correctStartTime, int correctEndTime) {
                return ChannelPlayer.this.stopUnavailableContent(correctStartTime, correctEndTime);
            }

            @Override
            public void onSeekComplete(SmartPlayer mp) {
                ChannelPlayer.this.onPlayerSeekCompletion();
            }

            @Override
            public void onStartSeekFromOnline() {
                // Seeking away from the live position sends a forced PLAY position, but only once
                // sending is permitted.
                if (canAddChannelMediaPosition())
                    addMediaPosition(EPlayerAction.PLAY, true);
            }

            @Override
            public void onPrepared(SmartPlayer mp, boolean startWhenPrepared) {
                // Preparation restarts the wait window. For epgType 1 only an OTT event is sent.
                // Other types force the sticky flag on and send a forced position at once, PLAY or
                // PAUSE according to startWhenPrepared.
                lastUpdateTime = System.currentTimeMillis();
                canAddMediaPosition = false;
                ChannelPlayer.this.onPlayerPrepared();
                myCaldalinPlayer.setShowDefaultSubtitles(playerListener.isSubtitlesVisible());
                ChannelPlayer.this.myMediaController.update();
                if (startWhenPrepared) {
                    if (epgType == 1) {
                        addOttSpy(ECareStatisticStatus.DVRLS);
                    } else {
                        canAddMediaPosition = true;
                        addMediaPosition(EPlayerAction.PLAY, true);
                        addOttSpy(ECareStatisticStatus.DVRS);
                    }
                } else {
                    if (epgType == 1) {
                        addOttSpy(ECareStatisticStatus.DVRLP);
                    } else {
                        canAddMediaPosition = true;
                        addMediaPosition(EPlayerAction.PAUSE, true);
                        addOttSpy(ECareStatisticStatus.DVRP);
                    }
                }
            }

            @Override
            public boolean onInfo(SmartPlayer mp, int what, int extra) {
                return ChannelPlayer.this.onPlayerInfo(what, extra);
            }

            @Override
            public boolean onError(SmartPlayer mp, int what, int extra) {
                // Error code 405 is forwarded but does not produce an OTT error event.
                if (what != 405) {
                    if (epgType == 1) {
                        addOttSpy(ECareStatisticStatus.DVRLE);
                    } else {
                        addOttSpy(ECareStatisticStatus.DVRE);
                    }
                }
                return ChannelPlayer.this.onPlayerError(what, extra);
            }

            @Override
            public void onCompletion(SmartPlayer mp) {
                ChannelPlayer.this.onPlayerCompletion();
                // For types other than TYPE_CHANNEL, the stub is shown after completion.
                if (playerListener.getType() != PlayerListener.TYPE_CHANNEL)
                    switchToState(3);
            }


            @Override
            public void onVideoSizeChanged(SmartPlayer mp, int width, int height, float pixelWidthHeightRatio) {
                // After the aspect ratio is reapplied, the video layer is re-shown only when
                // playback is running and the player is not blocked (state 6).
                applyAspectRatio();
                if (myCaldalinPlayer.isPrepared()) {
                    if (myCaldalinPlayer.isPlaying() && state != 6)
                        switchView(1, state);
                }
            }

            @Override
            public void onAudioCapabilitiesChanged() {
            }

            @Override
            public void onRenderedFirstFrame() {
            }

            @Override
            public void onBufferingUpdate(SmartPlayer mp, boolean playWhenReady) {
                // Each buffering update also refreshes the audio stream info and shows the
                // controller.
                ChannelPlayer.this.onPlayerBufferingUpdate(playWhenReady);
                myMediaController.updateAudioStream();
                myMediaController.showAndUpdate();

            }

            @Override
            public void onUpdateProgress(int currentPosition, int bufferedPosition, int totalDuration) {
                ChannelPlayer.this.onUpdateProgress(currentPosition, bufferedPosition, totalDuration);
            }

            @Override
            public AdvertisementStatus isRewindForwardAvailiable(int seek, int mediaDuration, int pos) {
                return ChannelPlayer.this.isRewindForwardAvailiable(seek, mediaDuration, pos);
            }

            @Override
            public void onTracksChanged(tv.caldalin.smlexoplayer.Player.TrackInfo[][] trackInfos, int[] selectedTrack) {

            }

            @Override
            public void onTimedText(SmartPlayer mp, TimedText text) {

            }
        }, playerListener, channelPlayerListener, smartMediaListener);
    }

    /**
     * Matches the listener's onError reporting, then forwards with extra 0.
     */
    @Override
    public void onPlayerError(int what) {
        if (what != 405) {
            if (epgType == 1) {
                addOttSpy(ECareStatisticStatus.DVRLE);
            } else {
                addOttSpy(ECareStatisticStatus.DVRE);
            }
        }
        onPlayerError(what, 0);
    }

    /**
     * In both branches the callback is stored, but it is answered immediately (false, 0) only when
     * the loading view is hidden. While loading is visible, no result is delivered here.
     */
    @Override
    public void isShowLoadingBlock(Player.Callback callback) {
        if (loading.getVisibility() == View.VISIBLE) {
            this.callback = callback;
        } else {
            this.callback = callback;
            callback.onResult(false, 0L);
        }
    }

    @Override
    public boolean canOpenFullScreen() {
        return myCaldalinPlayer != null;
    }

    /**
     * A recorded play state is reported as pause (2) when the underlying player is not actually
     * playing.
     */
    @Override
    public int getState() {
        if (state == 1 && myCaldalinPlayer != null && !myCaldalinPlayer.isPlaying())
            return 2;
        return state;
    }

    /**
     * Default answer for the rewind and forward check, returned through the player listener;
     * subclasses may replace it.
     */
    public AdvertisementStatus isRewindForwardAvailiable(int seek, int mediaDuration, int pos) {
        return new AdvertisementStatus();
    }

    public abstract void resetImageLayout();

    public void showPlayer() {
        showPlayer(1);
    }

    /**
     * Order matters: playerListener and channelPlayerListener are assigned before setVideoUrl,
     * which reads both. The stub state 3 is set before the start decision, and playback starts
     * only when isMediaPositionExist(true) reports no saved position.
     */
    public void startFirstUrl(FragmentActivity activity, long channelId, long epgId, String playUrl, int playOrStop, int epgType,
                              PlayerListener playerListener, ChannelPlayerListener channelPlayerListener, int seek, String logoImageUrl) {
        LogUtils.e(TAG, " - ");
        this.activity = activity;
        this.channelId = channelId;
        this.epgId = epgId;
        this.epgType = epgType;
        this.seek = seek;
        this.playerListener = playerListener;
        this.channelPlayerListener = channelPlayerListener;
        setVideoUrl(playUrl);

        toPreviewSize();

        showPlayer();

        setTitle(logoImageUrl);
        addListener();
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();

            myMediaController.resetTime();
            myMediaController.resetProgress();
        }
        isMediaPositionNotChanged();
        // Recording state 3 makes the later switchToState(1) in startFirstUrl(long) fall through
        // to a full start.
        switchView(3, 3);
        if (!isMediaPositionExist(true)) {
            startFirstUrl(seek);
        }
    }

    /**
     * Puts the player into an idle stub state with no URL and does not start playback or show the
     * player. channelEpgFragmentListener is dereferenced without a check, so
     * setChannelEpgFragmentListener must have been called first.
     */
    public void startFirstUrl(FragmentActivity activity, long channelId, long epgId, PlayerListener playerListener, ChannelPlayerListener channelPlayerListener) {
        this.activity = activity;
        this.channelId = channelId;
        this.epgId = epgId;
        this.epgType = 0;
        this.videoUrl = "";
        state = 3;
        seek = 0;
        this.playerListener = playerListener;
        this.channelPlayerListener = channelPlayerListener;

        channelEpgFragmentListener.setPlayedEpgProgress(0);

        isMediaPositionNotChanged();
        myCaldalinPlayer.seekToRelative(0);

        toPreviewSize();
        setTitle("");
        addListener();
        mediaPlayerNeverStarted = true;
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
        }
    }

    public void restartUrl(String playUrl, long channelId, long epgId, int epgType, String channelUrl, boolean newChannel, boolean playerVisible) {
        restartUrl(playUrl, channelId, epgId, epgType, channelUrl, newChannel, playerVisible, 0);
    }

    /**
     * When newChannel is false, the stream is always restarted through stub state 3 and then start
     * state 0. A new channel starts only when no saved media position exists.
     */
    public void restartUrl(String playUrl, long channelId, long epgId, int epgType, String channelUrl, boolean newChannel, boolean playerVisible, int seek) {
        LogUtils.e(TAG, "newChannel: " + newChannel);
        isMediaPositionNotChanged();
        this.epgType = epgType;
        setVideoUrl(playUrl);
        this.channelId = channelId;
        this.epgId = epgId;
        setTitle(channelUrl);

        if (!playerVisible) {
            showPlayer();
        }

        // A zero seek becomes 1 unless epgType is 1; a later branch forces epgType 1 back to 0
        // when the channel is unchanged.
        if (seek == 0) {
            if (epgType != 1)
                seek = 1;
        }

        if (newChannel) {
            if (myMediaController != null) {
                myMediaController.resetBitrate();
                myMediaController.resetAudioStream();
                myMediaController.resetOnlineProgress();
            }
            if (!isMediaPositionExist(false)) {
                startNewUrl(seek);
            }
        } else {
            if (epgType == 1) {
                if (channelPlayerListener != null) {
                    MyMediaControllerOffset.getNowTime(
                            channelPlayerListener.getAuthorizeServerTime(),
                            channelPlayerListener.getAuthorizeDeviceTime(),
                            channelPlayerListener.getNowDeviceTime()
                    );
                    channelPlayerListener.getStartPosition();
                }
                seek = 0;
            }

            this.seek = seek;
            switchToState(3);
            switchToState(0);
        }

    }

    public void startNewUrl(String playUrl, long channelId, long epgId, int epgType, String channelUrl, boolean newChannel, boolean playerShowing, boolean needReopen) {
        startNewUrl(playUrl, channelId, epgId, epgType, channelUrl, newChannel, playerShowing, needReopen, 0);
    }

    public void startNewUrl(String playUrl, long channelId, long epgId, int epgType, String channelUrl, boolean newChannel, boolean playerShowing, boolean needReopen, int seek) {
        LogUtils.e(TAG, "newChannel: " + newChannel);
        isMediaPositionNotChanged();
        // A null videoUrl is replaced with "" and playback is stopped, so the base-URL substring
        // below always has a string to work on.
        if (videoUrl == null) {
            videoUrl = "";
            stopPlayback();
        }
        // The previous epgType is captured before it is overwritten, because a type change alone
        // forces a reload.
        int oldEpgType = this.epgType;
        this.channelId = channelId;
        this.epgId = epgId;
        this.epgType = epgType;

        String oldUrl = null;
        if (playUrl != null) {
            // The base URL is the part before "?", or the whole URL when there is no "?".
            int urlLen = playUrl.contains("?") ? playUrl.indexOf("?") : playUrl.length();
            oldUrl = playUrl.substring(0, urlLen);
        }
        int urlLen = videoUrl.contains("?") ? videoUrl.indexOf("?") : videoUrl.length();
        String newUrl = videoUrl.substring(0, urlLen);
        boolean checkAdvert = false;
        if (smartMediaListener != null && playUrl != null) {
            Uri uri = Uri.parse(playUrl);
            if (smartMediaListener.isMetadataUrl(uri)) {
                checkAdvert = true;
            }
        }
        // A reload happens when the base URL differs, the base is the same but the epgType
        // changed, the player shows the stub (3) or error (4), or the URL is a metadata URL.
        if (playUrl != null && (!newUrl.equals(oldUrl) || (newUrl.equals(oldUrl) && oldEpgType != epgType) || state == 3 || state == 4 || checkAdvert)) {
            setVideoUrl(playUrl);
            setTitle(channelUrl);

            if (!playerShowing) {
                showPlayer();
            }

            if (epgType != 1) {
                if (seek == 0)
                    seek = 1;
            }
            if (newChannel) {
                if (myMediaController != null) {
                    myMediaController.resetBitrate();
                    myMediaController.resetOnlineProgress();
                }
                // needReopen skips the saved-position check and always starts the new URL.
                if (!needReopen) {
                    if (!isMediaPositionExist(false)) {
                        startNewUrl(seek);
                    }
                } else {
                    startNewUrl(seek);
                }
            } else {
                startNewUrl(seek);
            }
        } else {
            // On the seek path a start event is sent, which resumes the OTT timer and sets isLive,
            // and a zero seek becomes 1.
            if (epgType == 1)
                addOttSpy(ECareStatisticStatus.DVRLS);
            else
                addOttSpy(ECareStatisticStatus.DVRS);

            if (seek != 0)
                seekToRelative(seek);
            else
                seekToRelative(1);

            reloadAdvertsIntervalsHack(playUrl);
        }
    }

    /**
     * Stores the URL. For one app variant it appends a DVR query with start and end positions from
     * channelPlayerListener, formatted with dateFormat, so both listeners must be set.
     */
    protected void setVideoUrl(String playUrl) {
        this.videoUrl = playUrl;
        if (playerListener.getAppVariant() == EAppVariant.PRIME_TEL) {
            long startPosition = channelPlayerListener.getStartPosition();
            long endPosition = channelPlayerListener.getEndPosition();
            this.videoUrl += "?DVR=&start=" + dateFormat.format(new Date(startPosition)) + "&end=" + dateFormat.format(new Date(endPosition));
        }
    }

    /**
     * OTT reporting is reset to buffering mode, so events are held in lastEvent until
     * startAddOttSpy. The final switchToState(1) normally leads to a full start, because the
     * caller has recorded stub state 3.
     */
    @Override
    public void startFirstUrl(long seek) {
        generateCsi();

        isStartOtt = false;
        lastEvent = null;
        isMediaPositionNotChanged();
        loadNewDataIfMediaPositionExist(seek);

        mediaPlayerNeverStarted = false;
        switchToState(1);
    }

    public abstract void loadNewDataIfMediaPositionExist(long seek);

    /**
     * The stop event is sent before loading so the previous item's OTT timer is paused, then the
     * player passes through stub to start.
     */
    @Override
    public void startNewUrl(long seek) {
        addOttSpy(ECareStatisticStatus.stop);
        loadNewDataIfMediaPositionExist(seek);
        switchToState(3);
        switchToState(0);
    }

    @Override
    public int getTextureWidth() {
        return myCaldalinPlayer.getTextureWidth();
    }

    @Override
    public int getTextureHeight() {
        return myCaldalinPlayer.getTextureHeight();
    }

    @Override
    public int getVideoWidth() {
        return myCaldalinPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return myCaldalinPlayer.getVideoHeight();
    }

    public void onUpdateProgress(int currentPosition, int bufferedPosition, int totalDuration) {

    }

    @Override
    public boolean isPlaying() {
        return myCaldalinPlayer.isPlaying();
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    public boolean stopUnavailableContent(int correctStartTime, int correctEndTime) {
        return false;
    }

    public boolean stopUnavailableLive() {
        return false;
    }

    @Override
    public int getMediaPlayerFor() {
        return 0;
    }

    public void setChannelEpgFragmentListener(ChannelEpgFragmentListener channelEpgFragmentListener) {
        this.channelEpgFragmentListener = channelEpgFragmentListener;
        if (myMediaController != null) {
            myMediaController.setChannelEpgFragmentListener(channelEpgFragmentListener);
        }
    }

    /**
     * Showing the loading view also makes isShowLoadingBlock hold back its immediate answer.
     */
    public void onStartSeekToProcess() {
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Reports like a pause but shows the block view (state 6). It does not call pause() on the
     * player itself.
     */
    public void setBlocked() {
        switchToState(6);
        lastUpdateTime = 0;
        if (canAddChannelMediaPosition())
            addMediaPosition(EPlayerAction.PAUSE, true);

        if (epgType == 1)
            addOttSpy(ECareStatisticStatus.DVRLP);
        else
            addOttSpy(ECareStatisticStatus.DVRP);

        addOttSpy(ECareStatisticStatus.pause);
    }


    /**
     * Clears the player's time difference before seeking, refreshes the controller, then re-sends
     * the last action as a forced position.
     */
    public void seekToRelative(int seek) {
        if (myCaldalinPlayer != null) {
            myCaldalinPlayer.resetDifferenceTime();
            myCaldalinPlayer.seekToRelative(seek);
        }
        if (myMediaController != null) {
            myMediaController.updateRecorded();
            myMediaController.updateNextPrev();
            myMediaController.updatePausePlay();
            myMediaController.show();
        }
        addMediaPosition(lastPlayerAction, true);
    }


    /**
     * Only for TYPE_CHANNEL with a media listener. Start and end positions are divided by 1000
     * with truncation, so 90500 becomes 90, before the adverts are loaded from the metadata URL.
     */
    private void reloadAdvertsIntervalsHack(String playUrl) {
        Uri uri = Uri.parse(playUrl);
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && smartMediaListener != null) {
            uri = smartMediaListener.getOrCreateMetadataUrl(uri);
            long startPosition = channelPlayerListener.getStartPosition() / 1000;
            long endPosition = channelPlayerListener.getEndPosition() / 1000;
            smartMediaListener.setMetadataUrl(uri);
            smartMediaListener.loadAdvertisementFromMetadata(startPosition, endPosition);
        }
    }

    /**
     * Periodic task: while any player is paused it stops its own timer. Otherwise it sends a
     * non-forced PLAY position once sending is permitted and timing is active.
     */
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener channelMediaPositionRunnable = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        @Override
        public void run() {
            if (isPause) {
                channelMediaPositionHandler.pause();
                return;
            }
            if (canAddChannelMediaPosition()) {
                if (lastUpdateTime == 0)
                    return;

                addMediaPosition(EPlayerAction.PLAY, false);
            }
        }
    };

    private DelayedRepeatableActionExecutor channelMediaPositionHandler = new DelayedRepeatableActionExecutor(MEDIA_POSITION_RUNNABLE_DELAY_IN_MILLS, channelMediaPositionRunnable);

    /**
     * Uses the sticky flag, or an elapsed time past the wait while timing runs (&& binds before
     * ||). With a wait of 120000 and timing from t, the result is false at t+60000 and true from
     * t+120001 on, staying true afterwards.
     */
    protected boolean canAddChannelMediaPosition() {
        long curTime = System.currentTimeMillis();
        canAddMediaPosition = (canAddMediaPosition || lastUpdateTime != 0 && curTime - lastUpdateTime > waitTimeToSendMediaPosition);
        return canAddMediaPosition;
    }

    public void addMediaPositionWithLastAction(boolean force) {
        addMediaPosition(lastPlayerAction, force);
    }

    /**
     * A forced PLAY resumes the periodic timer, and a forced PAUSE or STOP clears timing and
     * pauses it. A non-forced PLAY while not playing pauses the timer. In every case the position
     * is sent.
     */
    public void addMediaPosition(EPlayerAction action, boolean force) {
        lastPlayerAction = action;

        if (force) {
            switch (action) {
                case PLAY:
                    channelMediaPositionHandler.resume();
                    break;
                case PAUSE:
                    lastUpdateTime = 0;
                    channelMediaPositionHandler.pause();
                    break;
                case STOP:
                    lastUpdateTime = 0;
                    channelMediaPositionHandler.pause();
                    break;
            }
        } else {
            if (action == EPlayerAction.PLAY && !myCaldalinPlayer.isPlaying()) {
                channelMediaPositionHandler.pause();
            }
        }

        sendMediaPosition(action, force);
    }

    //************************* OTT
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener addOttSpyRunnable = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        @Override
        public void run() {
            if (!isPause && isPlayerShown() && isLive == (getEpgType() == 1)) {
                addOttSpy(getEpgType() == 1 ? ECareStatisticStatus.DVRLSA : ECareStatisticStatus.DVRKA);
            }
        }
    };

    private DelayedRepeatableActionExecutor channelOttSpyHandler = new DelayedRepeatableActionExecutor(OTT_SPY_RUNNABLE_DELAY_IN_MILLS, addOttSpyRunnable);

    /**
     * Set by the most recent DVRLS (true) or DVRS (false) event.
     */
    private boolean isLive = true;

    private int getEpgType() {
        return epgType;
    }

    /**
     * Turns on sending and replays only the most recent buffered event, since each buffered event
     * overwrote the previous one.
     */
    @Override
    public void startAddOttSpy() {
        this.isStartOtt = true;
        if (lastEvent != null) {
            addOttSpy(lastEvent);
        }
    }

    @Override
    public void addOttSpy(ECareStatisticStatus event) {
        // Before startAddOttSpy, every event except the two error events only replaces lastEvent.
        // Error events are always sent.
        if (!isStartOtt && (event != ECareStatisticStatus.DVRLE && event != ECareStatisticStatus.DVRE)) {
            lastEvent = event;
        } else {
            // Keep-alives pause the timer when not playing, and start events set isLive and resume
            // it. Pause and stop events pause it and play resumes it. Every event reaching this
            // branch is then sent.
            if (event.equals(ECareStatisticStatus.DVRLSA)
                    || event.equals(ECareStatisticStatus.DVRKA)) {
                if (!myCaldalinPlayer.isPlaying()) {
                    channelOttSpyHandler.pause();
                }
            } else if (event.equals(ECareStatisticStatus.DVRLS)
                    || event.equals(ECareStatisticStatus.DVRS)) {
                isLive = event.equals(ECareStatisticStatus.DVRLS);
                channelOttSpyHandler.resume();
            } else if (event.equals(ECareStatisticStatus.DVRLP)
                    || event.equals(ECareStatisticStatus.DVRP)
                    || event.equals(ECareStatisticStatus.pause)
                    || event.equals(ECareStatisticStatus.stop)) {
                channelOttSpyHandler.pause();
            } else if (event.equals(ECareStatisticStatus.play)) {
                channelOttSpyHandler.resume();
            }
            sendOttSpy(event);
        }
    }

}
