/*
 * Drives the shared player controller: it shows and hides the control bars, and it refreshes the
 * seek bar, time labels and buttons from the state of the player listeners. initUpdate must run
 * first. It makes the subclass create its message handler, through which show() queues the
 * progress refresh and the delayed fade-out via messageRestart. It also builds the formatter that
 * movie time labels need. The forceHide and autoHide flags decide whether the show and hide
 * requests take effect. Bookmark and advertisement markers reach the custom progress bar as
 * fractions of the current duration.
 */
package tv.caldalin.android.smartplayer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.utils.LogUtils;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;
import tv.caldalin.android.smartplayer.utils.SystemUIVisibilityUtils;

public abstract class MyMediaControllerUpdate extends MyMediaControllerProgress {
    /**
     * Subtracted from the online position in resetProgress and updatePlayedOnlineEpgProgress
     * before it is mapped onto the seek bar, in the same units that getOnlinePosition returns.
     */
    private int SMART_PLAYER_AND_SERVER_ONLINE_TIME_DIFFERENCE = 40000;
    /**
     * The preference file and key that getPlayerControlsAutoHide reads; a missing key counts as
     * true.
     */
    private final String PREFERENCES_FILE_NAME = "preference_file.out";
    private final String KEY_SERVER_VISIBLE_PLAYER_CONTROLS = "key_server_visible_player_controls";
    /**
     * The formatter writes into formatBuilder, and timeFormat clears the builder before each use
     * so that only the latest string is returned; both are null until initUpdate runs.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * While false, hide() does nothing; setAutoHide forces it false whenever the stored preference
     * is false.
     */
    private boolean autoHide = true;
    /**
     * The last percent sent to the EPG listener, kept so that an unchanged value is not sent
     * again; resetProgress sets it back to 0 so the next value goes out.
     */
    private int prevPlayedEpgPercent = 0;
    /**
     * Both volume commands in switchButton clear it; it is protected so that subclasses can read
     * or set it.
     */
    protected boolean breakVolume;
    private boolean visiblePlayerControls;

    /**
     * Set by forceHide() and cleared only by forceShowAndUpdate(). While it is set,
     * showAndUpdate() and toggleVisibility() do nothing, but show() and showAndUpdate(int) still
     * make the controls appear.
     */
    private boolean forceHide = false;

    public MyMediaControllerUpdate(Context context) {
        super(context);
    }

    public MyMediaControllerUpdate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaControllerUpdate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The subclass creates here the handler that messageRestart and messageRemove post to;
     * initUpdate calls it before anything can queue a message.
     */
    protected abstract void initHandler();

    /**
     * Queues the given action after the timeout. show() passes 0 for an immediate progress refresh
     * and the fade-out delay for hiding.
     */
    protected abstract void messageRestart(int action, int timeout);

    protected abstract void messageRemove(int action);

    /**
     * The order matters: showAndUpdate reaches messageRestart through show() and reaches
     * timeFormat through update(), so the handler and the formatter must exist before it runs.
     */
    public void initUpdate() {
        initHandler();
        updateAspectRatio();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        showAndUpdate();
    }

    // ============================== Интерфейс ==============================
    
    public int getVisibility() {
        // With no container, the controller reports INVISIBLE, so show() still goes through its
        // "becoming visible" steps, and setVisibility simply does nothing.
        if (topAndBottomController != null) {
            return topAndBottomController.getVisibility();
        } else {
            return View.INVISIBLE;
        }
    }
    
    public void setVisibility(int visibility) {
        if (topAndBottomController != null) {
            topAndBottomController.setVisibility(visibility);
        }
    }

    public void toggleVisibility() {
        // Taps are ignored until playback is prepared; the show path also respects forceHide.
        if (controlSmartPlayerListener.isPrepared()) {
            if (getVisibility() == View.VISIBLE) {
                hide();
            } else {
                showAndUpdate();
            }
        }
    }

    public void show() {
        // Shows the controls for the default timeout and refreshes progress at once.
        show(CONTROLLER_FADE_OUT_TIMEOUT, true);
    }


    /**
     * Progress is still refreshed if the controls were hidden, because show() then queues it
     * itself.
     */
    public void showWithoutUpdateUi() {
        show(CONTROLLER_FADE_OUT_TIMEOUT, false);
    }

    /**
     * A time of 0 skips the auto-hide, so the controls stay up.
     */
    public void show(int time, boolean updateUi) {

        // Each call restarts the progress message, so a refresh runs now even when the controls
        // are already up.
        if (updateUi) {
            messageRestart(MESSAGE_SHOW_PROGRESS, 0);
        }

        // Restarting the fade-out pushes the hide back by the full time on every call. With 0, a
        // fade-out queued by an earlier call is not removed here.
        if (time != 0) {
            messageRestart(MESSAGE_FADE_OUT, time);
        }

        // These steps run only when the controls change from hidden to shown. A progress refresh
        // is queued here even without updateUi, so the bars never appear stale.
        if (getVisibility() != View.VISIBLE) {

            if (!updateUi) {
                messageRestart(MESSAGE_SHOW_PROGRESS, 0);
            }

            setVisibility(View.VISIBLE);
            setNameVisibility(View.VISIBLE);
            setAspectRatioVisibility(View.VISIBLE);
            // The system bars are shown together with the controls, and the fullscreen flag
            // decides how they are laid out.
            SystemUIVisibilityUtils.toggleFullScreenSystemUI(context, true, playerListener.isFullScreen());
        }
    }

    public void hide() {
        // Hiding happens only while playback is running or buffering, so paused or stopped content
        // keeps its controls on screen.
        if (autoHide && controlSmartPlayerListener != null && ((controlSmartPlayerListener.isPlaying()
                || (!controlSmartPlayerListener.isPlaying() && controlSmartPlayerListener.isBuffering())))) {
            setVisibility(View.INVISIBLE);
            setNameVisibility(View.INVISIBLE);
            setAspectRatioVisibility(View.GONE);
            SystemUIVisibilityUtils.toggleFullScreenSystemUI(context, false, playerListener.isFullScreen());
        }
    }

    /**
     * Unlike hide(), this ignores autoHide and the playback state, and it sets the flag that
     * blocks later showAndUpdate() calls.
     */
    public void forceHide() {
        forceHide = true;
        setVisibility(View.INVISIBLE);
        setNameVisibility(View.INVISIBLE);
        setAspectRatioVisibility(View.GONE);
        SystemUIVisibilityUtils.toggleFullScreenSystemUI(context, false, playerListener.isFullScreen());
    }

    public void showAndUpdate() {
        if (!forceHide) {
            show();
            update();
        }
    }

    public void forceShowAndUpdate() {
        forceHide = false;
        showAndUpdate();
    }

    /**
     * Unlike the no-argument form, this ignores the forceHide flag.
     */
    public void showAndUpdate(int time) {
        show(time, true);
        update();
    }

    /**
     * Refreshes every control from the listener state, starting with progress. Without a
     * playerListener, only the play/pause button is updated.
     */
    public void update() {
        // Update progress
        updateProgress();

        if (playerListener != null) {
            // Индикация возможности позиционирования
            if (playerListener.canSeek()) {
                if (seekBarDuration != null) {
                    seekBarDuration.setEnabled(true);
                }
            } else {
                if (seekBarDuration != null) {
                    seekBarDuration.setEnabled(false);
                }
            }
            if (startTime != null) {
                startTime.setVisibility(View.VISIBLE);
            }
            if (endTime != null) {
                endTime.setVisibility(View.VISIBLE);
            }
            // The label that rides on the thumb is skipped here, because
            // updateTextOverSeekBarThumbPosition sets its visibility from the bar width.
            if (currentTime != null && currentTime.getId() != R.id.current_time_over_seek_bar_thumb) {
                currentTime.setVisibility(View.VISIBLE);
            }
            // Update pause
            updatePausePlay();
            // Update next - prev
            updateNextPrev();
            // Update bitrate
            updateBitrate();
            // Update audio
            updateAudioStream();
            // Update subtitle
            updateSubtitles();
            // Update full - small screen
            updateFullSmallScreen();
            // Update Volume
            updateVolume();
            // Update Aspect ratio
            updateAspectRatio();
            // Update recorded
            updateRecorded();
            // Update favorite
            updateFavorite();
            // Update share
            updateShareButton();
            // Update bookmark
            updateBookmarksButtons();
            // Show info
            tvTrailerInfo.setVisibility(View.GONE);
            // The trailer note is hidden first and shown again only for a trailer, so it never
            // stays up after switching content.
            if (playerListener.isPlayingTrailer()) {
                tvTrailerInfo.setVisibility(View.VISIBLE);
            }
        } else {
            // Update pause
            updatePausePlay();
        }
    }

    /**
     * Movies and channels of EPG type 2 start from 0. Other channels start from the online
     * position less the fixed offset, scaled to the bar. For example, online 640000 becomes
     * 600000, and with duration 1200000 and max 1000 the progress is 500. A duration of 0 leaves
     * the bar as it is.
     */
    public void resetProgress() {
        prevPlayedEpgPercent = 0;
        if (seekBarDuration != null) {

            if (isMovie()) {
                seekBarDuration.setProgress(0);
                updateTextOverSeekBarThumbPosition(0);
            } else if (channelPlayerListener.getEpgType() == 2) {
                seekBarDuration.setProgress(0);
                updateTextOverSeekBarThumbPosition(0);
            } else {
                int position = getOnlinePosition();
                position = position - SMART_PLAYER_AND_SERVER_ONLINE_TIME_DIFFERENCE;
                int duration = getOnlineDuration();
                long max = seekBarDuration.getMax();

                if (duration != 0) {
                    // The long max makes the product long, so large positions times the bar
                    // maximum do not overflow int.
                    long pos = max * position / duration;
                    seekBarDuration.setProgress((int) pos);
                    updateTextOverSeekBarThumbPosition((int) pos);
                }
            }
        }
    }

    /**
     * Обновить отображение времени
     */
    public void resetTime() {
        // Movies show zero times. Channels use the online position and the program start. The
        // duration passed is 0, so the end label shows the start time.
        int position = 0;
        long startPosition = 0;

        if (!isMovie()) {
            position = getOnlinePosition();
            startPosition = channelPlayerListener.getStartPosition();
        }

        updateTime(currentTime, 0L, position, startPosition);
        updateTime(startTime, 0L, position, startPosition);
        updateTime(endTime, 0L, position, startPosition);
    }

    /**
     * Labels and the bar move only once playback is prepared or completed, so earlier ticks cannot
     * overwrite them.
     */
    protected void updateTime(int position, int duration) {
        long startPosition = channelPlayerListener.getStartPosition();

        if (controlSmartPlayerListener.isPrepared() || controlSmartPlayerListener.isCompletion()) {

            updateTime(currentTime, duration, position, startPosition);
            updateTime(startTime, duration, position, startPosition);
            updateTime(endTime, duration, position, startPosition);

            updateProgress(position, duration);
        }
    }

    /**
     * Picks the text by the view's id: current is start plus position, start is start alone, end
     * is start plus duration. Any other id gets an empty string. The view is written only when its
     * text changes, so a repeated tick does not reset an unchanged label.
     */
    private void updateTime(TextView timeTextView, long duration, int position, long startPosition) {

        if (timeTextView != null) {
            String timeText = "";
            switch (timeTextView.getId()) {

                case R.id.current_time:
                case R.id.current_time_over_seek_bar_thumb:
                    timeText = timeFormat(position + startPosition);
                    break;

                case R.id.start_time:
                    timeText = timeFormat(startPosition);
                    break;

                case R.id.end_time:
                    timeText = timeFormat(startPosition + duration);
                    break;
            }

            if (!timeTextView.getText().equals(timeText)) {
                timeTextView.setText(timeText);
            }
        }
    }

    /**
     * The bar shows the stream volume as a share of its maximum. For example, 6 of 15 on a bar
     * with max 100 gives 40. While muted it shows 0 even though the stream keeps its volume.
     */
    private void updateVolume() {
        if (seekBarVolume != null) {
            if (!playerListener.canVolume()) {
                seekBarVolume.setVisibility(View.GONE);
            } else {
                seekBarVolume.setVisibility(View.VISIBLE);
                if (volumeEnable) {
                    float audioCurrentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float audioMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float volume = audioCurrentVolume / audioMaxVolume;
                    seekBarVolume.setProgress((int) (volume * seekBarVolume.getMax()));
                } else {
                    seekBarVolume.setProgress(0);
                }
            }
        }
    }

    private void updateFavorite() {
        updateFavorite(playerListener.isFavorite());
    }

    private void updateShareButton() {
        // This only ever hides the share button; it never makes it visible again here.
        if (!EAppVariant.Companion.isSharingContentEnabled(playerListener.getAppVariant())) {
            shareVideo.setVisibility(View.GONE);
        }
    }

    private void updateBookmarksButtons() {
        // Bookmarks apply only to movies, and only for app variants that enable them.
        if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
            bookmarkContainer.setVisibility(EAppVariant.Companion.isBookmarksPlayerEnabled(playerListener.getAppVariant()) ? View.VISIBLE : View.GONE);
        } else {
            bookmarkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each bookmark value is divided by the duration in seconds (getDuration / 1000) to get its
     * place on the bar. For example, duration 5400000 gives 5400, so a bookmark at 2700 sits at
     * 0.5. For non-movies, or when there is no player listener, an empty list is passed, which
     * clears the markers, and bookmarkList is left unchanged. A null list is stored as empty.
     */
    public void setBookmarks(List<Bookmark> list) {
        List<Double> bookmarkListCoeficients = new ArrayList<>();

        if (playerListener != null && playerListener.getType() == PlayerListener.TYPE_MOVIE) {
            bookmarkList = list != null ? list : new ArrayList<Bookmark>();
            List<Long> bookmarks = new ArrayList<>(bookmarkList.size());
            for (Bookmark bookmark: bookmarkList) {
                bookmarks.add(bookmark.value);
            }
            long duration = getDuration() / 1000;
            // A duration of 0 or less would divide by zero, so the markers are left empty until
            // the duration is known.
            if (duration > 0) {
                for (long bookmark: bookmarks) {
                    bookmarkListCoeficients.add((double) bookmark / duration);
                }
            }
        }

        if (seekBarProgress1 != null) {
            seekBarProgress1.setBookmarkList(bookmarkListCoeficients);
        }
    }

    /**
     * Turns (start, end) advertisement pairs into bar fractions of the program length, adding two
     * entries (start, then end) for each ad it keeps.
     */
    public void setAdvertesementPositions(ArrayList<Pair<Long, Long>> list) {

        long startPosition = 0;
        long endPosition = 0;
        // For EPG type 2 these bounds are set, but only the other branch of the loop reads them.
        if (channelPlayerListener.getEpgType() == 2) {
            startPosition = 0;
            endPosition = 9223372036854775L;
        } else {
            startPosition = channelPlayerListener.getStartPosition();
            endPosition = channelPlayerListener.getEndPosition();
        }
        long durationSeconds = channelPlayerListener.getEndPosition() - channelPlayerListener.getStartPosition();

        ArrayList<Double> advertesementList = new ArrayList<>();

        for (Pair<Long,Long> advertesement: list) {
            if (channelPlayerListener.getEpgType() != 2) {
                // Only ads that overlap the program window are kept, shifted by the program start.
                // For example, with start 1000 and end 4600 (length 3600), the ad (1900, 2260)
                // gives 0.25 and 0.35. Ads that reach past the window give fractions below 0 or
                // above 1.
                if (advertesement.second >= startPosition && advertesement.first <= endPosition) {
                    double endCoeficient = (double) (advertesement.second - startPosition) / (double) durationSeconds;
                    double startCoeficient = (double) (advertesement.first - startPosition) / (double) durationSeconds;
                    advertesementList.add(startCoeficient);
                    advertesementList.add(endCoeficient);
                }
            } else {
                // For EPG type 2 the ad times are taken as offsets from zero and are divided by
                // the same length.
                double endCoeficient = (double) (advertesement.second) / (double) durationSeconds;
                double startCoeficient = (double) (advertesement.first) / (double) durationSeconds;
                advertesementList.add(startCoeficient);
                advertesementList.add(endCoeficient);
            }


        }

        if (seekBarProgress1 != null) {
            seekBarProgress1.setAdvertisementList(advertesementList);
        }
    }

    // ============================== Имплементация ==============================

    private void updateFavorite(boolean favoriteStatus) {
        // The favorite button is updated only when both the next and prev views exist in this
        // layout.
        if ((next != null) && (prev != null)) {
            if (playerListener.isFavoriteAvailable()) {
                favorite.setVisibility(View.VISIBLE);
                favorite.setSelected(favoriteStatus);
            } else {
                favorite.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Обновить видимость кнопок некст и превиос для медиаплеера в зависимости от настроек канала
     */
    public void updateNextPrev() {
        if ((next != null) && (prev != null) && (playerListener != null)) {

            // The buttons appear only for channels that are not EPG type 2, that have DVR, and
            // that allow going back. Under EPG type 1 next is disabled; under type 0 both follow
            // the listener's access flags. Any other EPG type leaves the buttons as they were.
            if ((playerListener.getType() == PlayerListener.TYPE_CHANNEL) && (channelPlayerListener.getEpgType() != 2) && channelPlayerListener.getOttDvr() && channelPlayerListener.getAccessPrevious()) {
                // Обновить видимость кнопок некст и превиос
                switch (channelPlayerListener.getEpgType()) {
                    case 1:

                        next.setVisibility(View.VISIBLE);
                        prev.setVisibility(View.VISIBLE);
                        next.setEnabled(false);
                        prev.setEnabled(channelPlayerListener.getAccessPrevButton());

                        break;

                    case 0:

                        next.setVisibility(View.VISIBLE);
                        prev.setVisibility(View.VISIBLE);
                        next.setEnabled(channelPlayerListener.getAccessNextButton());
                        prev.setEnabled(channelPlayerListener.getAccessPrevButton());

                        break;
                }

            } else {

                // INVISIBLE rather than GONE, so the buttons keep their space in the layout.
                next.setVisibility(View.INVISIBLE);
                prev.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Обновить видимость кнопки паузы для медиаплеера
     * в зависимости от типа канала (live, tstv, кнопка доступна на dvr, но не доступна на tstv, тогда видимость убрать)
     */
    public void updatePausePlay() {
        // Изменить видимость кнопки Пауза
        if (playPause != null){

            if (playerListener == null) {
                switchButton(BUTTON_PAUSE);

            } else if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {

                // Channels get the button only when they are EPG type 2, when TSTV is available,
                // or when DVR allows pause. Otherwise it is hidden and the icon is left alone.
                if ((channelPlayerListener.getEpgType() == 2) || (channelPlayerListener.isTstvAvailable()) || (channelPlayerListener.getOttDvr() && channelPlayerListener.getAccessPause())) {

                    playPause.setVisibility(View.VISIBLE);

                    // The checks run in priority order. Playing, dragging or buffering shows
                    // pause. Before prepare, a completed item shows play and anything else shows
                    // pause. After prepare, seeking shows play only under EPG type 2, and any
                    // other stopped state shows play.
                    if ((controlSmartPlayerListener != null) && (controlSmartPlayerListener.isPlaying())) {
                        switchButton(BUTTON_PAUSE);

                    } else if ((dragging) || (controlSmartPlayerListener.isBuffering())) {
                        switchButton(BUTTON_PAUSE);

                    } else if (!controlSmartPlayerListener.isPrepared()) {

                        if (controlSmartPlayerListener.isCompletion()) {
                            switchButton(BUTTON_PLAY);

                        } else {
                            switchButton(BUTTON_PAUSE);
                        }

                    } else if ((controlSmartPlayerListener != null) && (controlSmartPlayerListener.isPlaying())) {
                        switchButton(BUTTON_PAUSE);
                    } else if ((controlSmartPlayerListener != null) && (controlSmartPlayerListener.isSeeking()))  {

                        // While seeking on other EPG types, the icon keeps whatever it showed
                        // before.
                        if (channelPlayerListener.getEpgType() == 2) {
                            switchButton(BUTTON_PLAY);
                        }
                    } else if (!controlSmartPlayerListener.isPlaying()) {
                        switchButton(BUTTON_PLAY);
                    }

                } else {
                    playPause.setVisibility(View.INVISIBLE);
                }

            } else {

                // Non-channel content always shows the button and uses the same state order as
                // channels.
                playPause.setVisibility(View.VISIBLE);

                if ((controlSmartPlayerListener != null) && (controlSmartPlayerListener.isPlaying())) {
                    switchButton(BUTTON_PAUSE);

                } else if ((dragging) || (controlSmartPlayerListener.isBuffering())) {
                    switchButton(BUTTON_PAUSE);

                } else if (!controlSmartPlayerListener.isPrepared()) {

                    if (controlSmartPlayerListener.isCompletion()) {
                        switchButton(BUTTON_PLAY);
                    } else {
                        switchButton(BUTTON_PAUSE);
                    }

                } else if ((controlSmartPlayerListener != null) && (controlSmartPlayerListener.isPlaying())) {
                    switchButton(BUTTON_PAUSE);
                } else if ((controlSmartPlayerListener != null) && (controlSmartPlayerListener.isSeeking())) {

                    if (channelPlayerListener.getEpgType() == 2) {
                        switchButton(BUTTON_PLAY);
                    }
                } else if (!controlSmartPlayerListener.isPlaying()) {
                    switchButton(BUTTON_PLAY);
                }
            }
        }
    }

    /**
     * Сменить состояние кнопок (пауза, звук, избранное) в зависимости от команды
     */
    public void switchButton(int cmdCode) {
        // Nothing changes when the layout has no play/pause view, even for the volume and favorite
        // commands.
        if (playPause != null) {
            switch (cmdCode) {

                case BUTTON_PLAY:
                    // Some app variants reverse the selected state. BUTTON_PLAY and BUTTON_PAUSE
                    // are always opposite selections for the same variant.
                    if (playerListener != null && EAppVariant.Companion.changePlayPauseControls(playerListener.getAppVariant())) {
                        playPause.setSelected(true);
                    } else {
                        playPause.setSelected(false);
                    }
                    break;

                case BUTTON_PAUSE:
                    if (playerListener != null && EAppVariant.Companion.changePlayPauseControls(playerListener.getAppVariant())) {
                        playPause.setSelected(false);
                    } else {
                        playPause.setSelected(true);
                    }
                    break;

                // volumeEnable is what updateVolume reads to choose between the real level and 0.
                case BUTTON_VOLUME_ON:
                    volume.setSelected(false);
                    volumeEnable = true;
                    breakVolume = false;
                    // Restores the volume that BUTTON_VOLUME_OFF saved when muting. BUTTON_VOLUME_OFF
                    // itself does not lower the stream, so muting only shows on the bar.
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);
                    updateVolume();
                    break;

                case BUTTON_VOLUME_OFF:
                    // The current level is saved before the bar drops to 0, so that
                    // BUTTON_VOLUME_ON can restore it.
                    volume.setSelected(true);
                    volumeEnable = false;
                    breakVolume = false;
                    volumeValue = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    updateVolume();
                    break;

                case BUTTON_FAVORITE_ON:
                    // The listener stores the new state, and the button is redrawn from the
                    // argument rather than read back.
                    playerListener.setFavorite(true);
                    updateFavorite(true);
                    break;

                case BUTTON_FAVORITE_OFF:
                    playerListener.setFavorite(false);
                    updateFavorite(false);
                    break;

                default:
                    break;
            }
        }
    }

    private void updateFullSmallScreen() {
        if (fullScreen != null) {
            // Selected means small screen, which includes the case where there is no listener.
            if (playerListener == null || !playerListener.isFullScreen()) {
                fullScreen.setSelected(true);
            } else {
                fullScreen.setSelected(false);
            }
        }
    }

    protected void updateProgress() {

        // Bails out before any listener method is called, since every later check reads the
        // listener.
        if (playerListener == null) {
            return;
        }

        // Для каналов в режиме "Live" обновлять время только после паузы не менее 5 секунд
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
            // For channels, updates are skipped while the thumb is dragged and for PAUSE_DELAY
            // after a pause, so the live position does not jump under the user.
            if ((playerListener == null) || (dragging) || ((getNowTime() - pauseTime) < PAUSE_DELAY)) {
                return;
            }
        }

        // On this app variant, with EPG type 0, the bar stays put while a seek is in progress.
        if ((playerListener.getAppVariant() == EAppVariant.ALTEOX) && (channelPlayerListener.getEpgType() == 0)) {

            if (controlSmartPlayerListener.isSeeking()) {
                return;
            }
        }

        // A channel with start position 0 has no program times, so the bar is disabled and the
        // three labels are blanked instead of showing a bogus time.
        if ((playerListener.getType() == PlayerListener.TYPE_CHANNEL) && (channelPlayerListener.getStartPosition() == 0)) {

            seekBarDuration.setEnabled(false);

            if (currentTime != null) {
                currentTime.setText("");
            }
            if (startTime != null) {
                startTime.setText("");
            }
            if (endTime != null) {
                endTime.setText("");
            }
        } else {
            int position = getCurrentPositionRelative();
            int duration = getDuration();
            // Update time
            if (controlSmartPlayerListener.isCompletion()) {
                // Once playback completes, the pending message with action 2 is removed through
                // the subclass hook, while the final labels are still drawn below.
                messageRemove(2);
            }

            updateTime(position, duration);
        }

    }

    /**
     * Maps position onto the bar maximum and stores the whole percent as the content description.
     * For example, max 1000, position 90000 and duration 3600000 give progress 25 and percent 2. A
     * duration of 0 or less resets the bar to 0.
     */
    public void updateProgress(int position, int duration) {
        if (seekBarDuration != null) {

            if (duration > 0) {
                // use long to avoid overflow
                long max = seekBarDuration.getMax();
                long pos = max * position / duration;
                long percent = 100L * pos / max;

                seekBarDuration.setProgress((int) pos);
                seekBarDuration.setContentDescription(String.valueOf(percent));

                updateTextOverSeekBarThumbPosition((int) pos);

            } else {
                seekBarDuration.setProgress(0);

                updateTextOverSeekBarThumbPosition(0);
            }
        }
    }

    /**
     * Only the label that rides above the thumb moves. Its x is the fraction of max times the
     * usable width (bar width minus label width minus thumb offset), plus half the thumb offset.
     * For example, thumb 500 of 1000, width 600, label 80 and offset 20 give 0.5·500 + 10 = 260.
     */
    public void updateTextOverSeekBarThumbPosition(int thumbPosition) {
        if ((currentTime != null) && (currentTime.getId() == R.id.current_time_over_seek_bar_thumb)) {

            float currentPos = ((((float) thumbPosition / (float) seekBarDuration.getMax()) * (seekBarDuration.getWidth() - currentTime.getWidth() - (float) seekBarDuration.getThumbOffset())) + (seekBarDuration.getThumbOffset() / 2));

            // У минимальных значений сдвигаем время вправо на 8 px (чтобы было видно время)
            if (thumbPosition <= 5) {
                currentPos += 8;
            }

            currentTime.setX(currentPos);

            // Before layout the bar width is 0 and the x would be meaningless, so the label stays
            // hidden until then.
            currentTime.setVisibility(seekBarDuration.getWidth() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Обновить прогресс воспроизведения в процентах для отображения в EPG
     */
    public void updatePlayedEpgProgress() {
        // Проверить данные о времени
        int position = getCurrentPositionRelative();
        int duration = getDuration();

        if ((position > 0) && (duration != 0)) {

            // Рассчитать процент воспроизведенной передачи
            int percent = (int) (((float) position / (float) duration) * 100);

            // Отправить информаци об обновлении
            if ((channelEpgFragmentListener != null) && (percent >= 0) && (percent <= 100) && (prevPlayedEpgPercent != percent)) {
                prevPlayedEpgPercent = percent;
                channelEpgFragmentListener.setPlayedEpgProgress(percent);
            }

            // Reaching the end counts only up to twice the duration, so a position far past it is
            // not handled as the end. EPG type 2 channels complete, other channels move to the
            // next EPG entry, and other content pauses.
            if ((position >= duration) && (position <= duration * 2)) {

                LogUtils.e(TAG, "percent >= 100");

                if ((playerListener.getType() == PlayerListener.TYPE_CHANNEL) && (channelPlayerListener.getEpgType() == 2)) {
                    channelPlayerListener.onCompletion();

                } else if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
                    // Switch to next EPG
                    channelPlayerListener.switchEpgInfoToNext(new ChannelPlayerListener.IActionCallback() {

                        @Override
                        public void onSuccess() {
                            // Load advertesement markups
                            if (smartMediaListener != null) {
                                // Program bounds are divided by 1000 before the ad metadata load,
                                // which expects them in that scale.
                                long start = channelPlayerListener.getStartPosition() / 1000;
                                long end = channelPlayerListener.getEndPosition() / 1000;
                                smartMediaListener.loadAdvertisementFromMetadata(start, end);
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    playerListener.onControllerPause();
                }
            }

            controlSmartPlayerListener.updateProgress(percent, position, duration);

        }
    }

    /**
     * Проверить доступность и остановить воспроизведение (если необходимо)
     * Возвращает true, если необходимо остановить канал
     */
    public boolean stopUnavailableContent() {
        if (controlSmartPlayerListener != null) {
            // The decision is made by the control listener from the relative position and the
            // duration; with no listener nothing is stopped.
            return controlSmartPlayerListener.stopUnavailableContent(getCurrentPositionRelative(), getDuration());
        }
        return false;
    }

    /**
     * Проверить доступность и остановить воспроизведение (если необходимо) для Live
     * Возвращает true, если необходимо остановить канал
     */
    public boolean stopUnavailableLive() {
        if (controlSmartPlayerListener != null) {
            return controlSmartPlayerListener.stopUnavailableLive();
        }
        return false;
    }

    /**
     * Sets the secondary progress to how far the live broadcast has reached within the current
     * program; movies clear it.
     */
    public void updatePlayedOnlineEpgProgress() {
        if (playerListener == null) {
            return;
        }

        // Для фильмов вторичный индикатор сбрасывается
        if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {

            if (seekBarDuration != null) {
                seekBarDuration.setSecondaryProgress(0);
            }

            return;
        }

        // Для каналов в режиме "Live" обновлять время только после паузы не менее 5 секунд
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
            if ((playerListener == null) || (dragging) || ((getNowTime() - pauseTime) < PAUSE_DELAY)) {
                return;
            }
        }

        // Обновить значение
        int timeRelative = getOnlinePosition();
        int duration = getOnlineDuration();

        // Установить значение
        int position = timeRelative;
        // The offset is subtracted only past the offset itself, and not exactly at the duration,
        // so the marker neither goes negative nor steps back from the end. For example, online
        // 1840000 with duration 3600000 and max 1000 gives 1800000, which is 500.
        if (timeRelative > SMART_PLAYER_AND_SERVER_ONLINE_TIME_DIFFERENCE && timeRelative != duration) {
            position = timeRelative - SMART_PLAYER_AND_SERVER_ONLINE_TIME_DIFFERENCE;
        }

        if (seekBarDuration != null) {
            // use long to avoid overflow
            long max = seekBarDuration.getMax();
            if (duration != 0) {
                long pos = max * position / duration;
                seekBarDuration.setSecondaryProgress((int) pos);

                if (position >= duration) {

                    LogUtils.e(TAG, "percent >= 100");

                    // Moves to the next online program only once the played-online end time is
                    // already in the past.
                    if ((playerListener.getType() == PlayerListener.TYPE_CHANNEL) && (channelPlayerListener.getPlayedOnlineEndPosition() < getNowTime())) {
                        channelPlayerListener.switchPlayedOnlineEpg();
                    }
                }
            } else {
                seekBarDuration.setSecondaryProgress(0);
            }
        }

    }

    /**
     * Movies use hours:minutes:seconds when there is at least one hour or the item is purchased,
     * and minutes:seconds otherwise. For example, 3725000 ms gives 01:02:05, and 125000 ms gives
     * 02:05, or 00:02:05 when purchased. Other content goes through the inherited timeFormat
     * object.
     */
    private String timeFormat(long timeMs) {
        String timeStr;

        if (isMovie()) {

            long totalSeconds = timeMs / 1000;
            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;
            long hours = totalSeconds / 3600;

            formatBuilder.setLength(0);

            if (hours > 0 || playerListener.isPurchased()) {
                timeStr = formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                timeStr = formatter.format("%02d:%02d", minutes, seconds).toString();
            }
        } else {
            timeStr = timeFormat.format(timeMs).toString();
        }

        return timeStr;
    }

    private boolean isMovie() {
        return playerListener.getType() == PlayerListener.TYPE_MOVIE;
    }

    /**
     * The stored preference wins: when it is false, auto-hide stays off whatever is passed in.
     */
    public void setAutoHide(boolean hide) {

        boolean visiblePlayerControls = getPlayerControlsAutoHide();

        if (visiblePlayerControls) {
            autoHide = hide;
        } else {
            autoHide = false;
        }
    }

    public void openFullScreen(PlayerScreenUtils playerScreenUtils) {
        if (playerListener != null) {
            if (playerListener.canFullScreen()) {
                // The system UI is switched to fullscreen while keeping the controls' current
                // visibility, then padding is applied for fullscreen and for tablet mode.
                SystemUIVisibilityUtils.toggleFullScreenSystemUI(context, getVisibility() == View.VISIBLE, true);
                setNameVisibility(View.VISIBLE);
                updateFullSmallScreen();
                SystemUIVisibilityUtils.setPadding(context, topAndBottomController, playerScreenUtils, true, playerListener.isTabletMode());
            }
        }
    }

    public void closeFullScreen(PlayerScreenUtils playerScreenUtils) {
        if (playerListener != null) {
            if (playerListener.canFullScreen()) {
                // The mirror of openFullScreen: the title is hidden, the padding returns to the
                // small-screen layout, and the button state is refreshed.
                SystemUIVisibilityUtils.toggleFullScreenSystemUI(context, getVisibility() == View.VISIBLE, false);
                setNameVisibility(View.INVISIBLE);
                updateFullSmallScreen();
                SystemUIVisibilityUtils.setPadding(context, topAndBottomController, playerScreenUtils, false, playerListener.isTabletMode());
            }
        }
    }

    public void setTitle(String name) {
        if (title != null) {
            title.setText(name);
            // The title is requested visible only for channels in fullscreen; setNameVisibility
            // applies the remaining condition that the controls must be visible.
            if (playerListener != null && playerListener.isFullScreen() && playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
                setNameVisibility(View.VISIBLE);
            } else {
                setNameVisibility(View.INVISIBLE);
            }
        }

        if (titleTest != null) {
            // The second title view gets the text in every case, with no visibility rules.
            titleTest.setText(name);
        }
    }

    /**
     * The requested visibility takes effect only for a channel in fullscreen while the controls
     * are shown; every other case forces INVISIBLE.
     */
    public void setNameVisibility(int visibility) {

        if (title != null) {
            if (playerListener != null) {

                if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {

                    if (playerListener.isFullScreen()) {

                        if (getVisibility() == VISIBLE) {
                            title.setVisibility(visibility);
                        } else {
                            title.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        title.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // Скрыть, если не  Live
                    title.setVisibility(View.INVISIBLE);
                }

            } else {
                title.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Обновить видимость индикатора записи в зависимости от типа канала и типа текущей передачи
     */
    public void updateRecorded() {
        if (recorded == null) {
            return;
        }

        // The record indicator shows for channels except EPG type 1, and never for other content.
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {

            if (channelPlayerListener.getEpgType() == 1) {
                setRecordedVisibility(View.INVISIBLE);
            } else {
                setRecordedVisibility(View.VISIBLE);
            }
        } else {

            setRecordedVisibility(View.INVISIBLE);
        }
    }

    public void setRecordedVisibility(int visibility) {
        if (recorded == null) {
            return;
        }

        recorded.setVisibility(visibility);
    }

    public void shareVideo()  {
    	if(playerListener==null){
    		return;
    	}

    	playerListener.shareVideo();
    }

    public void showBookmarks() {
        Log.d(TAG, "showBookmark");
        if (playerListener != null) {
            // Passes the list last stored by setBookmarks.
            playerListener.showBookmarksDialog(bookmarkList);
        }
    }

    public void addBookmark() {
        Log.d(TAG, "addBookmark");
        if (playerListener != null) {
            playerListener.addBookmark();
        }
    }

    /**
     * Lists the set-top boxes in a dialog and sends the current media to the chosen one. Nothing
     * happens when there are no devices.
     */
    public void openVideoInStb() {

    	if (playerListener != null) {

    		final List<Device> deviceList = playerListener.getStbDeviceList();

    		if (deviceList == null || deviceList.isEmpty()) {
    			return;
    		}

    		List<String> listStr = new ArrayList<>();
			for (Device device : deviceList) {
				String stbType = device.getDeviceType().trim();
				String stbName = device.getTerminalName().trim();
				String stbUid = device.getUid().trim();

				String stbTitle;
				// Comparisons ignore case. The name is dropped when it equals the type, and the
				// uid is dropped when it equals the name. For example, type "Box", name "box" and
				// uid "A1" give "Box\nA1\n".
				if (!stbType.toLowerCase().equals(stbName.toLowerCase())) {

					if (!stbName.toLowerCase().equals(stbUid.toLowerCase())) {

						stbTitle = String.format("%s (%s)\n%s\n", stbType, stbName, stbUid);
					} else {
						stbTitle = String.format("%s\n%s\n", stbType, stbUid);
					}

				} else {
					if (!stbName.toLowerCase().equals(stbUid.toLowerCase())) {

						stbTitle = String.format("%s\n%s\n", stbType, stbUid);
					} else {
						stbTitle = String.format("%s\n", stbType);
					}
				}

				listStr.add(stbTitle);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.send_to_multiscreen) + " " + playerListener.getPlayingMediaName());
			builder.setCancelable(true);
			// Items are added in deviceList order, so the clicked index selects the matching
			// device.
			builder.setItems(listStr.toArray(new CharSequence[]{}), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item != -1) {
                        Device selectedDevice = deviceList.get(item);
                        Log.d(TAG, "Device: " + selectedDevice.getTerminalName());
						playerListener.openVideoInStb(selectedDevice);
					}
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			playerListener.showAlertDialog(getContext(), alert);
    	}
    }

    /**
     * The listener's setAspectRatio runs on a background thread. The icons are redrawn afterwards
     * on the main thread, and only if a player listener is still set.
     */
    public void setAspectRatio(int aspectRatio) {

        new SetAspectRatioAsyncTask(aspectRatio, playerListener, new SetAspectRatioAsyncTask.ResultCallback() {
            @Override
            public void onResult() {
                if (playerListener != null) {
                    playerListener.onChangeAspectRatio();
                    updateAspectRatio();
                }
            }
        }).execute();

    }

    /**
     * All four icons are reset to disabled, then only the one matching the current mode (0 to 3)
     * is enabled. No listener, or any other value, leaves all four disabled. Nothing is done
     * unless all four views exist.
     */
    private void updateAspectRatio() {

        if (aspectRatioLetterBox != null && aspectRatioPanAndScan != null && aspectRatioFullscreen != null && aspectRatioCombined != null) {

            aspectRatioLetterBox.setImageResource(R.drawable.ic_player_aspect_ratio_letter_box_disabled);
            aspectRatioPanAndScan.setImageResource(R.drawable.ic_player_aspect_ratio_pan_and_scan_disabled);
            aspectRatioFullscreen.setImageResource(R.drawable.ic_player_aspect_ratio_fullscreen_disabled);
            aspectRatioCombined.setImageResource(R.drawable.ic_player_aspect_ratio_combined_disabled);

            int currentAspectRatio = -1;
            if (playerListener != null) {
                currentAspectRatio = playerListener.getAspectRatio();
            }

            switch (currentAspectRatio) {

                case 0:
                    aspectRatioLetterBox.setImageResource(R.drawable.ic_player_aspect_ratio_letter_box_enabled);
                    break;

                case 1:
                    aspectRatioPanAndScan.setImageResource(R.drawable.ic_player_aspect_ratio_pan_and_scan_enabled);
                    break;

                case 2:
                    aspectRatioFullscreen.setImageResource(R.drawable.ic_player_aspect_ratio_fullscreen_enabled);
                    break;

                case 3:
                    aspectRatioCombined.setImageResource(R.drawable.ic_player_aspect_ratio_combined_enabled);
                    break;
            }
        }

    }

    /**
     * Being static, it reaches the listener and the callback only through its own fields;
     * onPostExecute runs the callback after the background call ends.
     */
    static class SetAspectRatioAsyncTask extends AsyncTask<Void, Void, Void> {

        private int aspectRatio;
        ResultCallback callback;
        PlayerListener playerListener;

        public SetAspectRatioAsyncTask(int aspectRatio, PlayerListener playerListener, ResultCallback callback) {
            this.aspectRatio = aspectRatio;
            this.callback = callback;
            this.playerListener = playerListener;
        }

        interface ResultCallback {
            void onResult();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (playerListener != null) {
                playerListener.setAspectRatio(aspectRatio);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (callback != null) {
                callback.onResult();
            }
        }
    }

    public void setAspectRatioVisibility(int visibility) {

        // The four buttons are shown or hidden together, and only when all of them are present.
        if (aspectRatioLetterBox != null && aspectRatioPanAndScan != null && aspectRatioFullscreen != null && aspectRatioCombined != null) {

            aspectRatioLetterBox.setVisibility(visibility);
            aspectRatioPanAndScan.setVisibility(visibility);
            aspectRatioFullscreen.setVisibility(visibility);
            aspectRatioCombined.setVisibility(visibility);
        }
    }

    public void setNextEpgsAvailable() {

        // Both EPG availability flags are only ever set to true here, never cleared.
        nextEpgAvailable = true;
    }

    public void setPrevEpgsAvailable() {

        prevEpgAvailable = true;
    }

    public boolean isFullScreen() {

        if (playerListener != null) {
            return playerListener.isFullScreen();
        }

        return false;
    }

    public boolean getPlayerControlsAutoHide() {
        // Mode 0 opens a private preferences file, and the value is read again on every call, so a
        // change applies on the next setAutoHide.
        SharedPreferences preferences = getContext().getSharedPreferences(PREFERENCES_FILE_NAME, 0);
        boolean visible = preferences.getBoolean(KEY_SERVER_VISIBLE_PLAYER_CONTROLS, true);
        return visible;
    }
}
