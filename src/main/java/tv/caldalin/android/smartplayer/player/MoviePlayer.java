/*
 * Base player for on-demand films that keeps the container's overlay views (loading spinner, image
 * layout, error view, stub) in step with an integer playback state, and reports playback through
 * two repeating executors. startFirstUrl and startNewUrl store the video's identity, reset the
 * media controller and register listeners via addListener. For a purchased film with a URL they
 * call stop() when isMediaPositionExist returns true; otherwise they start playback through
 * switchToState. Controller, engine and lifecycle callbacks all feed switchToState/switchView for
 * the UI, and addMediaPosition/addOttSpy for statistics. Those two pause or resume the executors
 * before sending. The static isPause flag and static timing fields are shared by every instance.
 */
package tv.caldalin.android.smartplayer.player;

import android.graphics.Bitmap;
import android.media.TimedText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListenerStub;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.listener.SmartPlayerListener;
import tv.caldalin.android.smartplayer.managers.DelayedRepeatableActionExecutor;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

/**
 * Класс, содержащий общую опеределенную для всех типов плееров функциональность. Реализация управления вьюхами видеоплеера (spinner, ошибка, заставка аудио)
 */
public abstract class MoviePlayer extends AnimatePlayer implements IPlayer {

    /**
     * Stays -1 until a start method sets it; it is the key into startTimeEventMap.
     */
    protected long videoId = -1;
    /**
     * When false, addOttSpy still pauses or resumes its executor but sends no event.
     */
    protected boolean purchased = false;
    protected long filmDuration = 0;

    private final String TAG = "MoviePlayer";

    /**
     * Maps a video id to the wall-clock time its player became prepared. onRenderedFirstFrame
     * turns the entry into a join-time delta and removes it, so each preparation reports at most
     * once.
     */
    protected HashMap<Long, Long> startTimeEventMap = new HashMap<>();

    /**
     * When true, toPreviewSize ignores the preview geometry for width, height and left margin and
     * uses the static playerWidth and playerHeight with a zero left margin.
     */
    public static boolean isPositionPlayerManually = false;
    private boolean isMediaPositionsLocked = false;

    private static boolean canAddMediaPosition = false;
    /**
     * Starts at 120000 ms (two minutes); onBufferingUpdate overwrites it with the film duration.
     */
    protected static long waitTimeToSendMediaPosition = 1000 * 60 * 2;
    /**
     * Wall-clock millis stamped on play and on prepare; reset to 0 by pause and by PAUSE or STOP
     * positions.
     */
    protected static long lastUpdateTime = 0;

    public static int playerWidth;
    public static int playerHeight;

    /**
     * On each tick while paused it stops its own executor. Otherwise it sends a periodic PLAY
     * position with now=false, which also stops the executor once the engine is no longer playing.
     */
    private final DelayedRepeatableActionExecutor.DelayedRepeatableActionListener mediaPositionRunnable = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        @Override
        public void run() {
            if (isPause) {
                mediaPositionHandler.pause();
            } else {
                addMediaPosition(EPlayerAction.PLAY, false);
            }
        }
    };
    /**
     * Resumed and paused from the lifecycle callbacks and from addMediaPosition, so periodic
     * positions flow only during playback.
     */
    private final DelayedRepeatableActionExecutor mediaPositionHandler = new DelayedRepeatableActionExecutor(MEDIA_POSITION_RUNNABLE_DELAY_IN_MILLS, mediaPositionRunnable);

    /**
     * Sends the periodic VODKA event only while not paused; addOttSpy itself pauses the executor
     * when the engine has stopped playing.
     */
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener ottSpyRunnable = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        @Override
        public void run() {
            if (!isPause) {
                addOttSpy(ECareStatisticStatus.VODKA);
            }
        }
    };

    private DelayedRepeatableActionExecutor ottSpyHandler = new DelayedRepeatableActionExecutor(OTT_SPY_RUNNABLE_DELAY_IN_MILLS,
            ottSpyRunnable);

    protected SmartMediaListener smartMediaListener = null;

    /**
     * Last action passed to addMediaPosition; seekToRelative resends it so a seek is reported with
     * the current play or pause action.
     */
    EPlayerAction lastPlayerAction = EPlayerAction.PLAY;

    /**
     * Static, so one flag is shared by all instances; it is true until the first onResume, and
     * both runnables read it.
     */
    private static boolean isPause = true;

    /**
     *
     * @param activity активити
     * @param fragmentView вью плеера
     * @param playerScreenUtils размеры и отступы превью плеера
     * @param logoResource логотип
     * @param fullScreen экранный размер плеера (true - полноэкранный)
     */
    public MoviePlayer(FragmentActivity activity, View fragmentView,
                       PlayerScreenUtils playerScreenUtils, String logoResource, boolean fullScreen) {
        super(activity, fragmentView, playerScreenUtils, logoResource,
                fullScreen);
        // The container starts at preview geometry; showPlayer and addListener are left to the
        // start methods.
        toPreviewSize();
    }

    private boolean canAddMediaPosition() {
        long now = System.currentTimeMillis();
        if (canAddMediaPosition) {
            return true;
        }
        if (lastUpdateTime == 0) {
            return false;
        }
        canAddMediaPosition = now - lastUpdateTime > waitTimeToSendMediaPosition;
        return canAddMediaPosition;
    }

    /**
     * Shows the playing layout (view 1) while keeping the stored state value, then restarts both
     * repeating executors.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        switchView(1, state);
        mediaPositionHandler.resume();
        ottSpyHandler.resume();
    }

    /**
     * Setting isPause before pausing makes any tick still in flight stop instead of sending.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        mediaPositionHandler.pause();
        ottSpyHandler.pause();
    }

    /**
     * Skipped after completion because onCompletion has already reported STOP.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (myCaldalinPlayer != null && !myCaldalinPlayer.isCompletion()) {
            this.addMediaPosition(EPlayerAction.STOP, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stamps lastUpdateTime before reporting so the PLAY position resumes the position executor,
     * and the play event resumes the statistics executor.
     */
    @Override
    public void onControllerPlay() {
        switchToState(1);
        lastUpdateTime = System.currentTimeMillis();
        addMediaPosition(EPlayerAction.PLAY, true);
        addOttSpy(ECareStatisticStatus.play);
    }

    /**
     * The seek is set before switchToState(1), so if that falls back to state 0 playback starts
     * from the given offset; unlike the no-argument overload, nothing is reported.
     */
    @Override
    public void onControllerPlay(int duration) {
        lastUpdateTime = System.currentTimeMillis();
        this.setSeek(duration);
        switchToState(1);
    }

    /**
     * PAUSE and the pause event stop both executors, so no periodic reports are sent until play
     * resumes.
     */
    @Override
    public void onControllerPause() {
        switchToState(2);
        lastUpdateTime = 0;
        addMediaPosition(EPlayerAction.PAUSE, true);
        addOttSpy(ECareStatisticStatus.pause);
    }

    /**
     * Applies preview geometry for index 1 from playerScreenUtils, pinned to the top of the
     * parent, then resizes the video through setVideoAnimateSize.
     */
    @Override
    public void toPreviewSize() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container
                .getLayoutParams();
        layoutParams.width = playerScreenUtils.getPreviewWidth(1);
        layoutParams.height = playerScreenUtils.getPreviewHeight(1);
        layoutParams.topMargin = playerScreenUtils.getPreviewTopMargin(1);
        layoutParams.leftMargin = playerScreenUtils.getPreviewLeftMargin(1);
        layoutParams.gravity = Gravity.TOP;
        if (isPositionPlayerManually) {
            layoutParams.leftMargin = 0;
            layoutParams.width = playerWidth;
            layoutParams.height = playerHeight;
        }
        container.setLayoutParams(layoutParams);
        setVideoAnimateSize(false, true);
    }

    /**
     * State 0 shows the loading view, stores state 1 and starts from seek. State 3 changes views
     * only. State 4 shows the error view but stores state 3. State 2 pauses. State 1 resumes or
     * restarts.
     */
    @Override
    public void switchToState(int newState) {
        switch (newState) {
            case 0:
                switchView(0, 1);
                startPlay(seek);
                break;
            case 3:
                switchView(newState, newState);
                break;
            case 4:
                switchView(newState, 3);
                break;
            case 1:
                // Resuming is possible only from a playing or paused state on a player that has
                // not completed. Otherwise playback restarts through state 0. myCaldalinPlayer
                // must not be null here.
                if ((state == 1 || state == 2)
                        && !myCaldalinPlayer.isCompletion()) {
                    resume();
                    switchView(1, newState);
                } else {
                    // Example: after onCompletion the state is 3, so switchToState(1) lands here
                    // and starts from seek, which onCompletion reset to 0.
                    switchToState(0);
                }
                break;
            case 2:
                pause();
                switchView(newState, newState);
                break;
        }
    }

    /**
     * newState is stored before any view changes, so state can differ from the visible view, as in
     * switchView(0, 1) or switchView(4, 3). View 0 shows the spinner and stub. View 3 shows the
     * image layout and keeps the controller visible. View 4 shows the error view. Views 1 and 2
     * show only the video, but only view 1 touches auto-hide and mediaPlayerNeverStarted.
     */
    @Override
    public void switchView(int newView, int newState) {
        state = newState;
        switch (newView) {
            case 0:
                myMediaController.setAutoHide(true);
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                break;
            case 3:
                myMediaController.setAutoHide(false);
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                break;
            case 4:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                break;
            case 1:
                myMediaController.setAutoHide(true);
                mediaPlayerNeverStarted = false;
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Called from every start method, so listeners are registered again for each URL.
     * myCaldalinPlayer must not be null here, while myMediaController is optional.
     */
    @Override
    public void addListener() {
        addTouchListener();

        if (myMediaController != null) {
            myMediaController.setSurfaceViewListeners(myCaldalinPlayer,
                    playerListener, new ChannelPlayerListenerStub(),
                    smartMediaListener);
            // The controller stays disabled until the engine reports prepared; onPrepared then
            // calls update().
            boolean ready = myCaldalinPlayer.isPrepared();
            myMediaController.setEnabled(ready);
            myMediaController.setClickable(true);
        }

        // Inline engine listener that translates engine events into view states, position reports
        // and statistics events.
        myCaldalinPlayer.setListeners(new SmartPlayerListener() {
            // Width in milliseconds of the window before the end of the film in which onError is
            // handled as completion.
            private final static int MOVIE_IGNORE_ERROR_OFFSET_FROM_END_IN_MILISECONDS = 30000;

            @Override
            public void onSeekComplete(SmartPlayer player) {
                onPlayerSeekCompletion();
            }

            @Override
            public void onPrepared(SmartPlayer mp, boolean autoPlay) {
                lastUpdateTime = System.currentTimeMillis();

                onPlayerPrepared();

                myCaldalinPlayer
                        .setShowDefaultSubtitles(playerListener
                                .isSubtitlesVisible());
                myMediaController.update();

                // The prepare time keyed by video id lets onRenderedFirstFrame measure join time.
                startTimeEventMap.put(videoId, System.currentTimeMillis());

                // With autoPlay, PLAY resumes the position executor and VODS resumes the
                // statistics one. Without it, PAUSE stops the position executor and clears
                // lastUpdateTime.
                if (autoPlay) {
                    addMediaPosition(EPlayerAction.PLAY, true);
                    addOttSpy(ECareStatisticStatus.VODS);
                    addOttSpy(ECareStatisticStatus.play);
                } else {
                    addMediaPosition(EPlayerAction.PAUSE, true);
                }
            }

            @Override
            public boolean onInfo(SmartPlayer mp, int what, int extra) {
                return onPlayerInfo(what, extra);
            }

            // Example: a duration of 5,400,000 ms and a position of 5,385,000 ms differ by 15,000,
            // which is less than 30,000. Unless whatError is Integer.MAX_VALUE, the error then
            // ends the film like onCompletion but sends neither STOP nor VODP. Otherwise VODE is
            // sent and onPlayerError decides the result.
            @Override
            public boolean onError(SmartPlayer mp, int whatError, int extra) {
                // An error close to the end of the film is handled as completion
                if (Math.abs(myCaldalinPlayer.getDuration()
                        - myCaldalinPlayer.getCurrentPosition()) < MOVIE_IGNORE_ERROR_OFFSET_FROM_END_IN_MILISECONDS
                        && whatError != Integer.MAX_VALUE) {
                    onPlayerCompletion();
                    if (fullScreen) {
                        playerListener.onFullScreen();
                    }
                    setSeek(0);
                    switchView(3, 3);
                    return true;
                } else {
                    addOttSpy(ECareStatisticStatus.VODE);
                    return onPlayerError(whatError, extra);
                }
            }

            // Seek 0 with view and state 3 means a later play restarts from the beginning; STOP
            // and VODP pause both executors.
            @Override
            public void onCompletion(SmartPlayer mp) {
                onPlayerCompletion();
                if (fullScreen) {
                    playerListener.onFullScreen();
                }
                setSeek(0);
                switchView(3, 3);
                addMediaPosition(EPlayerAction.STOP, true);
                addOttSpy(ECareStatisticStatus.VODP);
            }

            @Override
            public void onBufferingUpdate(SmartPlayer mp, boolean buffering) {
                // The engine duration replaces the waiting interval on every buffering update.
                waitTimeToSendMediaPosition = myCaldalinPlayer.getDuration();

                onPlayerBufferingUpdate(buffering);
                myMediaController.updateAudioStream();
                myMediaController.showAndUpdate();
            }

            @Override
            public void onVideoSizeChanged(SmartPlayer mp, int width,
                                           int height, float pixelWidthHeightRatio) {
                applyAspectRatio();

                // Leaves the current state unchanged and switches to the playing view only when
                // the engine is already prepared and playing.
                if (myCaldalinPlayer.isPrepared() && myCaldalinPlayer.isPlaying()) {
                    switchView(1, state);
                }
            }

            // Films apply no rewind restriction here: a new default AdvertisementStatus is
            // returned, and both stop checks report false.
            @Override
            public AdvertisementStatus isRewindForwardAvailiable(int currentTs, int lastDestTs, int delta) {
                return new AdvertisementStatus();
            }

            @Override
            public boolean stopUnavailableContent(int currentTs, int newTs) {
                return false;
            }

            @Override
            public boolean stopUnavailableLive() {
                return false;
            }

            @Override
            public void onTimedText(SmartPlayer mediaPlayer, TimedText text) {

            }

            @Override
            public void onStartSeekFromOnline() {

            }

            @Override
            public void onUpdateProgress(int progressTs, int currentTs, int lastDestTs) {

            }

            // Example: prepared at 1000 ms and first frame at 1450 ms give a delta of 450 ms. The
            // entry is then removed, so later frames send nothing until the next onPrepared.
            @Override
            public void onRenderedFirstFrame() {
                if (startTimeEventMap.get(videoId) != null) {
                    long startTime = startTimeEventMap.get(videoId);
                    long delta = System.currentTimeMillis() - startTime;
                    sendJoinTimeEvent(delta);

                    startTimeEventMap.remove(videoId);
                }
            }

            @Override
            public int getCurrentPositionRelative() {
                return myCaldalinPlayer.getCurrentPositionRelative();
            }

            @Override
            public void onTracksChanged(tv.caldalin.smlexoplayer.Player.TrackInfo[][] trackInfos, int[] selectedTracks) {

            }

            @Override
            public void onAudioCapabilitiesChanged() {

            }
        }, playerListener,
                new ChannelPlayerListenerStub(), smartMediaListener);
    }

    /**
     * Delegates with index 0.
     */
    public void showPlayer() {
        showPlayer(0);
    }

    /**
     * VODE does not touch the statistics executor; the error is then handled with extra 0.
     */
    @Override
    public void onPlayerError(int errorCode) {
        addOttSpy(ECareStatisticStatus.VODE);
        onPlayerError(errorCode, 0);
    }

    /**
     * After setup and controller resets, a purchased film with a non-empty URL calls stop() when
     * isMediaPositionExist(true) returns true. Otherwise, and for any non-purchased film or empty
     * URL, playback starts at mediaPosition.
     */
    public void startFirstUrl(FragmentActivity activity, String url, long videoId,
                              String logoResource, int mediaPosition, boolean isPurchased,
                              long duration, PlayerListener playerListener) {
        this.activity = activity;
        this.videoUrl = url;
        this.videoId = videoId;
        this.purchased = isPurchased;
        this.filmDuration = duration;
        this.playerListener = playerListener;
        toPreviewSize();
        showPlayer();
        setTitle("");
        setLogo(logoResource);
        addListener();
        isMediaPositionNotChanged();
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
        }

        if (isPurchased && !TextUtils.isEmpty(url)) {
            if (!isMediaPositionExist(true)) {
                startFirstUrl(mediaPosition);
            } else {
                stop();
            }
        } else {
            startFirstUrl(mediaPosition);
        }
    }

    /**
     * Performs the same setup as startFirstUrl but starts no playback, and leaves purchased and
     * filmDuration at their previous values.
     */
    public void startFirstUrlWithError(FragmentActivity activity, String url, long videoId,
                                       String logoResource, int mediaPosition, PlayerListener playerListener) {
        this.activity = activity;
        this.videoUrl = url;
        this.videoId = videoId;
        this.playerListener = playerListener;
        toPreviewSize();
        showPlayer();
        setTitle("");
        setLogo(logoResource);
        addListener();
        isMediaPositionNotChanged();
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
        }
    }

    /**
     * Replaces the URL on a running player, and keepCurrent skips showPlayer. Unlike
     * startFirstUrl, it checks isMediaPositionExist(false), and the controller refreshes
     * pause/play and restarts its messages instead of resetting time and progress. Always returns
     * true.
     */
    public boolean startNewUrl(String url, long videoId, String logoResource,
                               String title, boolean keepCurrent, boolean isPurchased, long duration,
                               PlayerListener playerListener, int mediaPosition) {
        isMediaPositionNotChanged();
        this.videoId = videoId;
        this.videoUrl = url;
        this.purchased = isPurchased;
        this.filmDuration = duration;
        this.playerListener = playerListener;
        setLogo(logoResource);
        setTitle(title);
        if (!keepCurrent) {
            showPlayer();
        }
        addListener();
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.updatePausePlay();
            myMediaController.messageRestartAll();
        }
        if (isPurchased && !TextUtils.isEmpty(url)) {
            if (!isMediaPositionExist(false)) {
                startNewUrl(mediaPosition);
            } else {
                stop();
            }
        } else {
            startNewUrl(mediaPosition);
        }
        return true;
    }

    /**
     * Clears the start flag and pending event so startAddOttSpy replays nothing stale, narrows
     * seek to int, then resumes or restarts through switchToState(1).
     */
    @Override
    public void startFirstUrl(long seek) {
        generateCsi();
        isStartOtt = false;
        lastEvent = null;
        this.seek = (int) seek;
        mediaPlayerNeverStarted = false;
        switchToState(1);
    }

    /**
     * View 3 is shown first, then switchToState(0) replaces it with the loading view and starts
     * from seek.
     */
    @Override
    public void startNewUrl(long seek) {
        generateCsi();
        isStartOtt = false;
        lastEvent = null;
        this.seek = (int) seek;
        switchView(3, 3);
        switchToState(0);
    }

    /**
     * Refines only state 1: a prepared engine that is not playing reports 2; an unprepared one
     * still reports 1. Example: the state is 1 after onResume, but the engine is paused, so 2 is
     * returned.
     */
    @Override
    public int getState() {
        int curr = state;
        if (curr == 1 && myCaldalinPlayer != null) {
            if (myCaldalinPlayer.isPrepared()) {
                boolean playing = myCaldalinPlayer.isPlaying();
                if (playing) {
                    curr = 1;
                } else {
                    curr = 2;
                }
            } else {
                curr = 1;
            }
        }
        return curr;
    }

    /**
     * The callback is stored in both cases, but it is answered at once with false and 0 only when
     * the spinner is not visible.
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
     * These size and playing queries delegate without a null check, so myCaldalinPlayer must
     * exist.
     */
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

    @Override
    public boolean isPlaying() {
        return myCaldalinPlayer.isPlaying();
    }

    /**
     * The spinner stays visible until a switchView call other than view 0 hides it.
     */
    public void onStartSeekToProcess() {
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * The difference time is reset before seeking, and lastPlayerAction is resent immediately so
     * the new position is reported with the current action.
     */
    public void seekToRelative(int seek) {
        if (myCaldalinPlayer != null) {
            myCaldalinPlayer.resetDifferenceTime();
            myCaldalinPlayer.seekToRelative(seek);
        }
        if (myMediaController != null) {
            myMediaController.updatePausePlay();
            myMediaController.show();
        }

        addMediaPosition(lastPlayerAction, true);
    }

    /**
     * With now=false (periodic ticks) the only effect is stopping the executor for PLAY when the
     * engine is not playing. With now=true, PLAY resumes the executor, while PAUSE and STOP clear
     * lastUpdateTime and pause it. In both cases the position is sent.
     */
    public void addMediaPosition(EPlayerAction action, boolean now) {
        lastPlayerAction = action;
        if (!now) {
            // myCaldalinPlayer must not be null on this path.
            if (action == EPlayerAction.PLAY && !myCaldalinPlayer.isPlaying()) {
                mediaPositionHandler.pause();
            }
        } else {
            switch (action) {
                case PLAY:
                    mediaPositionHandler.resume();
                    break;
                case PAUSE:
                    lastUpdateTime = 0;
                    mediaPositionHandler.pause();
                    break;
                case STOP:
                    lastUpdateTime = 0;
                    mediaPositionHandler.pause();
                    break;
            }
        }
        sendMediaPosition(action, now);
    }

    /**
     * Marks statistics as started and replays lastEvent when one is set; the start methods clear
     * it.
     */
    @Override
    public void startAddOttSpy() {
        isStartOtt = true;
        if (lastEvent != null) {
            addOttSpy(lastEvent);
        }
    }

    /**
     * VODS and play resume the statistics executor. VODP, pause and stop pause it. VODKA pauses it
     * only when the engine is not playing. Other events leave it as it is.
     */
    @Override
    public void addOttSpy(ECareStatisticStatus eventString) {
        if (eventString.equals(ECareStatisticStatus.VODKA)) {
            // myCaldalinPlayer must not be null here.
            if (!myCaldalinPlayer.isPlaying()) {
                ottSpyHandler.pause();
            }
        } else if (eventString.equals(ECareStatisticStatus.VODS)) {
            ottSpyHandler.resume();
        } else if (eventString.equals(ECareStatisticStatus.VODP)
                || eventString.equals(ECareStatisticStatus.pause)
                || eventString.equals(ECareStatisticStatus.stop)) {
            ottSpyHandler.pause();
        } else if (eventString.equals(ECareStatisticStatus.play)) {
            ottSpyHandler.resume();
        }
        // Executor control above still runs for films that are not purchased; only the send is
        // skipped.
        if (!purchased) {
            return;
        } else {
            sendOttSpy(eventString);
        }
    }

    /**
     * Only sets the flag that isMediaPositionLocked returns; unlockMediaPositionsSender clears it.
     */
    public void lockMediaPositionsSender() {
        isMediaPositionsLocked = true;
    }

    public void unlockMediaPositionsSender() {
        isMediaPositionsLocked = false;
    }

    public boolean isMediaPositionLocked() {
        return isMediaPositionsLocked;
    }

    /**
     * Always returns null.
     */
    @Override
    public Bitmap getBitmap() {
        return null;
    }

    /**
     * Always returns 1.
     */
    @Override
    public int getMediaPlayerFor() {
        return 1;
    }
}
