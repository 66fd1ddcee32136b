/*
 * Connects the controller's buttons, volume and duration seek bars and touch area to the player
 * listeners, and turns user input into playback, volume, brightness and seek commands.
 * setSurfaceViewListeners stores the listeners and runs initCallback, which attaches this object
 * as the click and touch handler; deinitCallback detaches the handlers again. Seeking, whether by
 * rewindVideo, dragging the duration bar or skipping an advert, converts between absolute EPG
 * times and player positions counted from the item's start. It then asks
 * controlSmartPlayerListener whether an advertisement blocks the jump, and snaps to the advert and
 * shows a rate-limited toast when it does. Hardware volume keys, AudioManager and the volume bar
 * are kept in step, with the breakVolume flag stopping programmatic bar changes from being written
 * back to the stream.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.listener.ChannelEpgFragmentListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.ControlSmartPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;

/**
 * Also serves as the View.OnTouchListener of the bottom controller, so touching that area keeps
 * the controller on screen.
 */
public abstract class MyMediaControllerCallback extends MyMediaControllerLifeCycle implements View.OnTouchListener {

    /**
     * Created anew on every initCallback, so a listener from an earlier wiring is replaced rather
     * than reused.
     */
    protected OnSeekBarDurationChangeListener onSeekBarDurationChangeListener = null;
    /**
     * Set while the advert-blocked toast is on screen, so repeated blocked seeks do not stack
     * toasts; cleared 3 seconds later by toastHideFlagRunnable.
     */
    boolean isToastShown = false;
    /**
     * Lower bound for window brightness; keeping it above zero leaves the screen visible when
     * brightness is lowered all the way.
     */
    private static final float MIN_BRIGTHNESS_VALUE = 0.001f;

    public MyMediaControllerCallback(Context context) {
        super(context);
    }

    public MyMediaControllerCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaControllerCallback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initCallback() {
        // The selected state of playPause picks its starting icon, and whether it starts selected
        // depends on the app variant reported by playerListener; with no listener it starts
        // selected.
        if (playPause != null) {
            if (playerListener != null && EAppVariant.Companion.changePlayPauseControls(playerListener.getAppVariant())) {
                playPause.setSelected(false);
            }
            else
                playPause.setSelected(true);
        }
        if (stop != null)
            stop.setImageResource(R.drawable.ic_player_stop);

        if (prev != null)
            prev.setOnClickListener(this);
        if (next != null)
            next.setOnClickListener(this);
        if (playPause != null)
            playPause.setOnClickListener(this);
        if (fullScreen != null)
            fullScreen.setOnClickListener(this);
        if(volume != null)
            volume.setOnClickListener(this);
        if(favorite != null)
            favorite.setOnClickListener(this);
        if(subtitlesBtn != null)
            subtitlesBtn.setOnClickListener(subtitleClickListener);
        if(openInStb != null)
            openInStb.setOnClickListener(this);
        if(shareVideo != null)
            shareVideo.setOnClickListener(this);
        if(btnShowBookmarks != null)
            btnShowBookmarks.setOnClickListener(this);
        if(btnAddBookmark != null)
            btnAddBookmark.setOnClickListener(this);

        // Bitrate and audio-stream listeners are attached by the parent class and detached again
        // in deinitCallback.
        addBitrateListener();
        addAudioStreamListener();

        // All four aspect-ratio buttons are wired only when every one of them is present in the
        // layout.
        if (aspectRatioLetterBox != null && aspectRatioPanAndScan != null && aspectRatioFullscreen != null && aspectRatioCombined != null) {
            aspectRatioLetterBox.setOnClickListener(this);
            aspectRatioPanAndScan.setOnClickListener(this);
            aspectRatioFullscreen.setOnClickListener(this);
            aspectRatioCombined.setOnClickListener(this);
        }

        if (seekBarVolume != null) {
            // Starts the bar at the current music-stream level, e.g. stream 5 of 15 on a bar with
            // max 100 gives progress (int)(100 * 0.333) = 33.
            float streamVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress((int) (seekBarVolume.getMax() * streamVolume));
            seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Touching the volume bar while muted first unmutes, so the new level is
                        // heard.
                        if (!volumeEnable) {
                            switchButton(BUTTON_VOLUME_ON);
                        }
                    }
                    // The bar position is mapped back to stream steps: progress 50 of 100 with a
                    // 15-step stream sets volume (int)(0.5 * 15) = 7.
                    float per = progress / (float) seekBarVolume.getMax();
                    // breakVolume is true only for a change made by setVolume, whose level the
                    // system or key handler already applies; it is consumed here, so only that one
                    // change is skipped.
                    if(!breakVolume)
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (per * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
                    breakVolume = false;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Keeps the controller visible for an hour, in effect for as long as the
                    // finger is on the bar.
                    show(60 * 60 * 1000, false);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    show(CONTROLLER_FADE_OUT_TIMEOUT, false);
                }
            });
        }

        // The listener also tracks the last accepted drag position, which onStopTrackingTouch
        // seeks to.
        onSeekBarDurationChangeListener = new OnSeekBarDurationChangeListener();
        if (seekBarDuration != null) {
            seekBarDuration.setOnSeekBarChangeListener(onSeekBarDurationChangeListener);
        }
        if (bottomController != null) {
            bottomController.setOnTouchListener(this);
        }
    }

    /**
     * Moves the volume bar by a percentage of its max and returns the new level as a percent.
     * Example with max 100, progress 40 and per 10: per becomes 10, now becomes 50, the bar moves
     * to 50 and 50 is returned. Moving the bar fires the volume bar listener, which applies the
     * level to the music stream.
     */
    public int addSeekBarVolume( int per ) {
        per = (int)(seekBarVolume.getMax() * (per/100f));

        int now = seekBarVolume.getProgress();

        now += per;

        if( now > 100 )
            now = 100;
        else if( now < 0 )
            now = 0;

        seekBarVolume.setProgress( now );

        return (int)((float)seekBarVolume.getProgress()/(float)seekBarVolume.getMax()*100);//return percent
    }

    /**
     * Changes the host activity's window brightness by per percent and returns the new level as a
     * percent. Outside a FragmentActivity nothing changes and 0 is returned.
     */
    public int addBrightnessValue( int per ) {

        if( context instanceof FragmentActivity){

            FragmentActivity f = (FragmentActivity)context;

            WindowManager.LayoutParams lp = f.getWindow().getAttributes();
            // A window on the default brightness (-1) is treated as 0, so the first change starts
            // from the bottom; per 10 then gives 0.1 and a result of 10.
            float now = lp.screenBrightness == -1 ? 0 : lp.screenBrightness; // -1 means default brightness

            now += per / 100.0;

            // Lowering past the bottom, e.g. 0.1 with per -20 gives -0.1, clamps to
            // MIN_BRIGTHNESS_VALUE, and the returned percent truncates to 0.
            if( now < MIN_BRIGTHNESS_VALUE )
                now = MIN_BRIGTHNESS_VALUE;
            else if( now > 1 )
                now = 1;

            lp.screenBrightness = now;
            f.getWindow().setAttributes(lp);

            return (int)((lp.screenBrightness/(float)1) *100);//return percent
        }

        return 0;
    }

    /**
     * Undoes the wiring from initCallback so the views stop calling back into this controller.
     */
    @Override
    public void deinitCallback() {
        if (prev != null)
            prev.setOnClickListener(null);
        if (next != null)
            next.setOnClickListener(null);
        if (playPause != null)
            playPause.setOnClickListener(null);
        if (fullScreen != null)
            fullScreen.setOnClickListener(null);
        if(volume != null)
            volume.setOnClickListener(null);
        if(favorite != null)
            favorite.setOnClickListener(null);
        if(subtitlesBtn != null)
            subtitlesBtn.setOnClickListener(null);

        removeBitrateListener();
        removeAudioStreamListener();

        if (aspectRatioLetterBox != null && aspectRatioPanAndScan != null && aspectRatioFullscreen != null && aspectRatioCombined != null) {
            aspectRatioLetterBox.setOnClickListener(null);
            aspectRatioPanAndScan.setOnClickListener(null);
            aspectRatioFullscreen.setOnClickListener(null);
            aspectRatioCombined.setOnClickListener(null);
        }

        if (seekBarVolume != null) {
            seekBarVolume.setOnSeekBarChangeListener(null);
        }

        if (seekBarDuration != null) {
            seekBarDuration.setOnSeekBarChangeListener(null);
        }
        if (bottomController != null) {
            bottomController.setOnTouchListener(null);
        }
    }

    /**
     * Any touch on the bottom controller either restarts the fade-out timer when visible or shows
     * the controller and refreshes it when hidden. Returning true consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getVisibility() == View.VISIBLE) {
            show(CONTROLLER_FADE_OUT_TIMEOUT, false);
        }
        else {
            showAndUpdate();
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Until setSurfaceViewListeners has supplied a player listener, every button click is
        // ignored.
        if (playerListener == null)
            return;

        int id = v.getId();

        if (id == R.id.next) {
            // Next and previous act only for channels; the callback refreshes both buttons once
            // the listener has switched items.
            if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
                channelPlayerListener.onClickToNextBtn(getContext(), new ChannelPlayerListener.IActionCallback() {
                    @Override
                    public void onSuccess() {
                        updateNextPrev();
                    }

                    @Override
                    public void onFailed() {
                        //nothing
                    }
                });
            }
        }
        else if (id == R.id.prev) {
            if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
                // With EPG type 0, previous within the first 10 seconds switches to the previous
                // item, and later it restarts the current one. Any other EPG type always switches
                // and passes true to the listener.
                if (channelPlayerListener.getEpgType() == 0) {
                    if (getCurrentPositionRelative() < MILLS_IN_10_SECONDS) {
                        channelPlayerListener.onClickToPrevBtn(getContext(), false, new ChannelPlayerListener.IActionCallback() {
                            @Override
                            public void onSuccess() {
                                updateNextPrev();
                            }

                            @Override
                            public void onFailed() {
                                // nothing
                            }
                        });
                    } else {
                        // Seeks to 1 instead of 0 to restart the current item near its start.
                        seekTo(1);
                    }
                } else {
                    channelPlayerListener.onClickToPrevBtn(getContext(),true, new ChannelPlayerListener.IActionCallback() {
                        @Override
                        public void onSuccess() {
                            updateNextPrev();
                        }

                        @Override
                        public void onFailed() {
                            // nothing
                        }
                    });
                }
            }
        }

        else if (id == R.id.playPause) {
            // Refreshes progress at once and restarts the fade-out countdown, so the controller
            // stays up after the tap.
            messageRestart(MESSAGE_SHOW_PROGRESS, 0);
            messageRestart(MESSAGE_FADE_OUT, CONTROLLER_FADE_OUT_TIMEOUT);

            // When playing, pause happens only if playerListener allows it. Otherwise playback is
            // resumed and the recorded state and next/previous buttons are refreshed.
            if (controlSmartPlayerListener.isPlaying()) {
                if (playerListener.canPause()) {
                    playerListener.onControllerPause();
                    switchButton(BUTTON_PLAY);
                }
            }
            else {

                controlSmartPlayerListener.pause();
                playerListener.onControllerPlay();
                switchButton(BUTTON_PAUSE);
                updateRecorded();
                updateNextPrev();
            }
        }
        else if (id == R.id.full_screen) {
            playerListener.onFullScreen();
        }
        else if (id == R.id.volume) {
            // Toggles mute from the current volumeEnable state; switchButton in the parent applies
            // the change.
            switchButton(volumeEnable ? BUTTON_VOLUME_OFF : BUTTON_VOLUME_ON);
        }
        else if (id == R.id.favorite) {
            switchButton(favorite.isSelected() ? BUTTON_FAVORITE_OFF : BUTTON_FAVORITE_ON);
        }
        else if (id == R.id.aspect_ratio_letter_box) {
            // Indices 0 to 3 match the letter box, pan and scan, fullscreen and combined buttons
            // in that order.
            setAspectRatio(0);
        }
        else if (id == R.id.aspect_ratio_pan_and_scan) {
            setAspectRatio(1);
        }
        else if (id == R.id.aspect_ratio_fullscreen) {
            setAspectRatio(2);
        }
        else if (id == R.id.aspect_ratio_combined) {
            setAspectRatio(3);
        }
        else if(id == R.id.openInStb){
            openVideoInStb();
        }
        else if(id == R.id.share_video){
            shareVideo();
        }
        else if(id == R.id.btnShowBookmarks) {
            showBookmarks();
        }
        else if(id == R.id.btnAddBookmark) {
            addBookmark();
        }
    }

    /**
     * Seeks by _sec seconds from the current position (negative goes back) and returns false when
     * the seek is refused. Movies and HLS VOD channels (EPG type 2) work in player positions
     * clamped to 0..duration. Other channels work in absolute EPG times clamped to the programme's
     * start and end, and are then made relative to the start. Example: start 1,000,000, position
     * 1,030,000, _sec -60 gives 970,000, clamped to 1,000,000, so seekTo is 0.
     */
    public boolean rewindVideo(int _sec) {
        long currentPos = controlSmartPlayerListener.getCurrentPosition();

        // _sec * 1000 is int arithmetic before widening to long.
        long currentTime = currentPos + _sec * 1000;
        int duration = getDuration();
        int seekTo = 0;
        // TYPE_MOVIE, or TYPE_CHANNEL with EPG type 2, works on positions counted from 0; the target is
        // clamped to 0..duration.
        if( (playerListener.getType() == PlayerListener.TYPE_CHANNEL && channelPlayerListener != null && channelPlayerListener.getEpgType() == 2)  || (playerListener.getType() == PlayerListener.TYPE_MOVIE)) {
            seekTo = (int) (currentTime);
            if( seekTo < 0 )
               seekTo = 0;
            else  if( seekTo > duration )
                seekTo = duration;
        }
        else if(playerListener.getType() == PlayerListener.TYPE_CHANNEL && channelPlayerListener != null) {
            // Channels that cannot seek, or whose start position is 0, are refused before any
            // clamping.
            if (playerListener.canSeek() == false)
                return false;
            if (channelPlayerListener.getStartPosition() == 0)
                return false;
            // When the player reports position 0, it is rebuilt from the seek bar: progress 250 of
            // 1000 over a 3,600,000 ms duration at start S gives S + 900,000.
            if (currentPos == 0) {// position unknown, derive it from the seek bar
                float ratio = seekBarDuration.getProgress() / (float)seekBarDuration.getMax();

                currentPos = channelPlayerListener.getStartPosition();
                currentPos += (long)(duration * ratio);
                currentTime = currentPos + _sec * 1000;
            }
            if (currentTime < channelPlayerListener.getStartPosition())
                currentTime = channelPlayerListener.getStartPosition();
            else {
                if (currentTime > channelPlayerListener.getEndPosition())
                    currentTime = channelPlayerListener.getEndPosition();
            }
            seekTo = (int) (currentTime - channelPlayerListener.getStartPosition());
        }

        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
            int currentRelativeAndroidPos;
            int forwardRelativeAndroidPos;
            // The advert check takes positions relative to the item's start. HLS VOD positions
            // already are relative, and other channel times have the start subtracted.
            if (channelPlayerListener.getEpgType() == 2) { // hls vod
                currentRelativeAndroidPos = (int) currentPos;
                forwardRelativeAndroidPos = (int) currentTime;
            } else {
                currentRelativeAndroidPos = (int) (currentPos - channelPlayerListener.getStartPosition());
                forwardRelativeAndroidPos = (int) (currentTime - channelPlayerListener.getStartPosition());
            }

            AdvertisementStatus advertisementStatus = controlSmartPlayerListener.isRewindForwardAvailiable(currentRelativeAndroidPos, forwardRelativeAndroidPos, duration);

            // If an advert blocks the jump and playback is still before it, the player is moved to
            // the advert's position. The bar is then redrawn, the remaining advert time is shown
            // and false is returned without seeking to the target.
            if (!advertisementStatus.isRewindAllow()) {
                long nearestAdvPlayerPosition;
                if (channelPlayerListener.getEpgType() == 2) { // hls vod
                    nearestAdvPlayerPosition = advertisementStatus.getNearestAdvPlayerPosition();
                } else {
                    nearestAdvPlayerPosition = advertisementStatus.getNearestAdvPlayerPosition() - channelPlayerListener.getStartPosition();
                }

                if (currentRelativeAndroidPos < nearestAdvPlayerPosition) {
                    seekTo((int) nearestAdvPlayerPosition);
                }
                updateProgress();
                showToast(advertisementStatus.getSecondToEnd());
                return false;
            } else {
                // Seek-start handling and the recorded-state refresh run only if seekTo reports
                // success.
                if (seekTo(seekTo)) {
                    playerListener.onStartSeekToProcess();
                    updateRecorded();
                }
            }
        }
        else {
            // After playback has completed, a seek is done by starting play again at the target,
            // unless the target is the very end, where nothing happens.
            if (controlSmartPlayerListener.isCompletion()) {
                if (duration != seekTo) {
                    playerListener.onControllerPlay(seekTo);
                }
            }
            else {
                playerListener.onStartSeekToProcess();
                seekTo(seekTo);
            }
        }
        updateProgress();

        return true;
    }



    /**
     * Formats seconds as mm:ss, adding hours only when there are any: 125 gives "02:05", 3725
     * gives "1:02:05".
     */
    private String timeAsString(int second) {
        int h  = second / 3600;
        int m  = (second % 3600) / 60;
        int s  = second % 60;
        String ms = String.format("%02d:%02d", m, s);

        if (h > 0) {
            String hs = String.format("%d:%s", h, ms);
            return hs;
        } else {
            return ms;
        }
    }

    /**
     * Shows the advert-blocked message with the remaining time filled into the string resource.
     * The toast is created once and reused, and after showing it stays quiet for 3 seconds.
     */
    private void showToast(int timeToEndSecond) {
        if (advBlockedToast == null) {
            advBlockedToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        }

        if (isToastShown) {
            return;
        }
        String resourceText = context.getString(R.string.rewind_denied_in_advertesement);
        String msgString = String.format(resourceText, timeAsString(timeToEndSecond));
        advBlockedToast.setText(msgString);
        advBlockedToast.show();
        isToastShown = true;
        // Removing any pending reset first leaves only one timer, so the 3-second quiet period
        // counts from this toast.
        uiHandler.removeCallbacks(toastHideFlagRunnable);
        uiHandler.postDelayed(toastHideFlagRunnable, 3000);
    }

    /**
     * Jumps past an advert to advertCurrentStopPos. For non-HLS channels this is an absolute time
     * that is turned into a player position by subtracting the start. The result is capped at the
     * duration.
     */
    @Override
    public void onSkipAdvert(long advertCurrentStopPos) {
        int posInPlayer = (int)advertCurrentStopPos;

        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && channelPlayerListener.getEpgType() != 2) { // not hls vod
            posInPlayer = (int)(advertCurrentStopPos - channelPlayerListener.getStartPosition());
        }
        int duration = getDuration();

        if (posInPlayer >= duration) {
            posInPlayer = duration;
        }
        seekTo(posInPlayer);
        updateProgress();
    }

    /**
     * Bound to the main looper, so the flag reset runs on the UI thread as the toast code does.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    Runnable toastHideFlagRunnable = new Runnable() {
        @Override
        public void run() {
            isToastShown = false;
        }
    };
    Toast advBlockedToast;

    /**
     * Moves the volume bar to a fraction of its max without writing the level back to
     * AudioManager, because breakVolume makes the bar listener skip the write once.
     */
    private void setVolume(float per) {
        if(seekBarVolume != null) {
            breakVolume = true;
            seekBarVolume.setProgress((int) (seekBarVolume.getMax() * per));
        }
    }

    /**
     * Volume keys unmute first when muted and move the bar one stream step ahead of the system.
     * They always return false so the system still applies the real change. Example: stream 7 of
     * 15 with volume up gives 8/15 = 0.533 and bar progress 53 on max 100.
     */
    public boolean onKey( int keyCode, KeyEvent event ) {

        float volume = 0;
        switch( keyCode ) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if( event.getAction() == KeyEvent.ACTION_DOWN ){
                    if(!volumeEnable){
                        volumeValue = 0;
                        switchButton(BUTTON_VOLUME_ON);
                    }

                    volume = (audio.getStreamVolume(AudioManager.STREAM_MUSIC) + 1)/(float)audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    setVolume(volume);
                }
                return false;// let the system change the volume as well

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if(!volumeEnable){
                        volumeValue = 0;
                        switchButton(BUTTON_VOLUME_ON);
                    }

                    volume = (audio.getStreamVolume(AudioManager.STREAM_MUSIC) - 1)/(float)audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    setVolume(volume);
                }


                return false;// let the system change the volume as well
        }

        return false;
    }

    /**
     * Must be called before the controller reacts to input. It stores all four listeners and then
     * rewires every view through initCallback.
     */
    public void setSurfaceViewListeners(ControlSmartPlayerListener _controlSmartPlayerListener, PlayerListener _playerListener, ChannelPlayerListener _channelPlayerListener, SmartMediaListener _smartMediaListener) {
        controlSmartPlayerListener = _controlSmartPlayerListener;
        playerListener = _playerListener;
        channelPlayerListener = _channelPlayerListener;
        smartMediaListener = _smartMediaListener;
        initCallback();
    }

    public void setChannelEpgFragmentListener(ChannelEpgFragmentListener channelEpgFragmentListener) {
        this.channelEpgFragmentListener = channelEpgFragmentListener;
    }

    /**
     * Seek-bar listener for the duration bar. position and duration hold the last accepted target
     * in player milliseconds, realProgress holds the last bar value the advert check allowed, and
     * initialProgress is the value when the drag began.
     */
    public class OnSeekBarDurationChangeListener implements SeekBar.OnSeekBarChangeListener {
        int initialProgress;
        int realProgress;
        int duration;
        int position;
        float ratio;

        /**
         * lastTime and diffTime are not read by the methods shown.
         */
        long lastTime = 0;
        long diffTime = 250;

        public void setPosition(int _position) {
            position = _position;
        }

        public void setDuration(int _duration) {
            duration = _duration;
        }

        class ProgressInfo {
            float ratio = 1.0f;
            int duration = 0;
            int position = 0;
        }

        /**
         * Converts a bar value into a player position: progress 250 of max 1000 with a 3,600,000
         * ms duration gives ratio 0.25 and position 900,000.
         */
        private ProgressInfo calculateDurationAndPosition(int _progress) {

            ProgressInfo result = new ProgressInfo();

            result.ratio = _progress / (float)seekBarDuration.getMax();
            result.duration = getDuration();
            result.position = (int)(result.duration * result.ratio);

            return result;
        }

        /**
         * For drags only, checks with the advert logic whether moving from the last accepted
         * position to the new one is allowed. If it is, the target is accepted as is.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) return;

            ProgressInfo info = calculateDurationAndPosition(progress);
            boolean isAdvAhead = false;
            AdvertisementStatus advertisementStatus = controlSmartPlayerListener.isRewindForwardAvailiable(position, info.position, info.duration);
            if (advertisementStatus.isRewindAllow()) {
                realProgress = progress;
            } else {
                // The nearest advert position is turned into bar units, made relative to the start
                // for non-HLS channels. Example: advert at 900,000 ms, max 1000, duration
                // 3,600,000 gives 250.
                long posInAdv;
                if (channelPlayerListener.getEpgType() == 2) { // hls vod
                    posInAdv = advertisementStatus.getNearestAdvPlayerPosition() * seekBarDuration.getMax() / info.duration;
                } else {
                    posInAdv = (advertisementStatus.getNearestAdvPlayerPosition() - channelPlayerListener.getStartPosition()) * seekBarDuration.getMax() / info.duration;
                }
                // An advert beyond the last allowed value moves the thumb onto the advert.
                // Otherwise the thumb returns to realProgress and the accepted position is left
                // unchanged.
                if (posInAdv > realProgress) {
                    realProgress = (int)posInAdv;
                } else {
                   isAdvAhead = true;
                }
                progress = realProgress;
            }

            if (!advertisementStatus.isRewindAllow()) {
                int secondToEnd = advertisementStatus.getSecondToEnd();
                showToast(secondToEnd);
                // Forcing the thumb back fires this listener again with fromUser false, which
                // returns at once.
                seekBar.setProgress(realProgress);
                info = calculateDurationAndPosition(realProgress);
                if (isAdvAhead) { //  внутри ремоушена
                    return;
                }
            }

            // Stores the accepted target so that onStopTrackingTouch seeks there, and updates the
            // time labels and the thumb text.
            ratio = info.ratio;
            duration = info.duration;
            position = info.position;
            updateTime(position, duration);
            updateTextOverSeekBarThumbPosition(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Records the starting value, so a drag that ends where it began skips the seek and
            // the statistic.
            realProgress = initialProgress = seekBar.getProgress();
            ratio = seekBar.getProgress() / (float)seekBarDuration.getMax();
            // position starts at the current bar value, giving the advert check a starting point
            // for the first move.
            duration = getDuration();
            position = (int)(duration * ratio);

            show(60 * 60 * 1000, false);
            dragging = true;

            if (controlSmartPlayerListener != null) {
                controlSmartPlayerListener.resetDifferenceTime();
            }

            // By popular demand, we're not going to update the progress while
            // the user is dragging the slider.
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Channels seek straight to position. Movies follow the same completion rule as
            // rewindVideo and restart play at position unless it is the end.
            if (initialProgress != seekBar.getProgress()) {
                sendStatus();
                if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
                    if (seekTo(position)) {
                        playerListener.onStartSeekToProcess();
                        updateRecorded();
                    }
                }
                else {

                    if (controlSmartPlayerListener.isCompletion()) {
                        if (duration != position) {
                            playerListener.onControllerPlay(position);
                        }
                    }
                    else {
                        playerListener.onStartSeekToProcess();
                        seekTo(position);
                    }
                }
            }
            updateProgress();
            show(CONTROLLER_FADE_OUT_TIMEOUT, false);

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            dragging = false;
        }

        /**
         * Reports the jump as a rewind statistic in whole seconds: target 120,000 ms with current
         * 90,000 ms gives shift 30,000 and 30 is sent, along with the player's current position.
         */
        private void sendStatus() {
            int currentPos = getCurrentPositionRelative();
            position = (int)(duration * ratio);
            int shift = position - currentPos;
            long currentTime = controlSmartPlayerListener.getCurrentPosition();
            playerListener.getStatisticManager().playerStatus(ECareStatisticStatus.rewind, shift/1000, currentTime);
        }
    }
}
