/*
 * Moves and resizes the video frame in response to drag gestures and eases it back toward a target
 * after the drag ends. The drag handlers only set target values: endPosition or stbPosition for
 * position, and endScale for scale. Each call to update() moves currentPosition and currentScale
 * part of the way toward those targets and writes them to the frame's margins and scale, so the
 * caller repeats it until it returns false. Vertical drags on either side also change brightness
 * or volume, and long horizontal drags report a swipe. stbAnimationEnable switches between drag
 * mode and stb mode, and it is cleared on hide, stop and destroy.
 */
package tv.caldalin.android.smartplayer.player;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.enums.SwipeDirection;
import tv.caldalin.android.smartplayer.listener.AnimatePlayerListener;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;
import tv.caldalin.android.smartplayer.utils.Quaternion;

public abstract class AnimatePlayer extends Player {
    public static final String TAG = "AnimatePlayer";

    /**
     * A gap between update calls longer than this is treated as THREAD_SLEEP_MILLISECONDS, so a
     * long pause cannot produce one huge jump.
     */
    public static final int MILLS_IN_ONE_SECOND = 1000;
    public static final int THREAD_SLEEP_MILLISECONDS = 10;
    /**
     * Drag mode moves a fixed 0.04*10 = 0.4 of the remaining distance each update and 0.005*10 =
     * 0.05 of the scale gap. Stb mode scales by elapsed time instead: a 16 ms frame gives 0.0288
     * for position and 0.016 for scale.
     */
    public static final float ANIMATION_DIVIDER_STB = 0.0018f;
    public static final float ANIMATION_DIVIDER_DRAG = 0.04f;
    public static final float SCALE_DIVIDER_STB = 0.001f;
    public static final float SCALE_DIVIDER_DRAG = 0.005f;
    /**
     * The frame follows the finger's offset from the view center divided by this, so it moves one
     * ninth as far as the finger.
     */
    public static final float POSITION_SCALE = 9f;

    public boolean dragAnimationEnable = false;
    public boolean stbAnimationEnable = false;

    /**
     * In pixels: the vertical travel needed for brightness or volume, and the horizontal travel
     * from the press point needed to report a swipe.
     */
    private final int SWIPE_THRESHOLD = 100;
    private final int START_POSITION_OFFSET_MAX = 20;

    private boolean onDragPlayerStart = false;
    private float dragPlayerPositionX;
    private float dragPlayerPositionY;

    public boolean positionUpdate = false;
    public boolean scaleUpdate = false;
    /**
     * Captured from the touched view during a drag. update() does nothing while either value is
     * zero, so no animation runs before the first drag move.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Targets for endScale.X: full size at rest, 0.95 while dragging, and 0 when stb mode starts.
     */
    public final float SCALE_MAX = 1f;
    public final float SCALE_DRAG = 0.95f;
    public final float SCALE_STB = 0f;

    /**
     * Only X and Y are used, as pixel offsets. Scale quaternions use X alone for both axes.
     */
    private Quaternion startPosition = new Quaternion(1, 0, 0, 0);
    private Quaternion currentPosition = new Quaternion(1, 0, 0, 0);
    private Quaternion endPosition = new Quaternion(1, 0, 0, 0);
    private Quaternion stbPosition = new Quaternion(1, 0, 0, 0);
    private Quaternion currentScale = new Quaternion(1, 1, 0, 0);
    private Quaternion endScale = new Quaternion(1, 1, 0, 0);

    /**
     * Starts at 0, so the first gap exceeds one second and deltaTime falls back to 10 ms.
     */
    private long lastUpdateTime;
    private long deltaTime;
    private ConstraintLayout videoAnimate;
    private boolean isUIVolumeBrightnessBySwipeEnabled;

    private AnimatePlayerListener playOnOnTouchListener;

    public AnimatePlayer(FragmentActivity activity, View customControllerView,
                         PlayerScreenUtils playerScreenUtils, String deviceId, boolean isPhone) {
        super(activity, customControllerView, playerScreenUtils, deviceId, isPhone);
        // setPosition and setScale rely on videoAnimate, which is looked up in the superclass
        // container here.
        videoAnimate = container.findViewById(R.id.video_frame);
        SubtitleView subtitleView = container.findViewById(R.id.subtitles);
        configureSubtitleView(subtitleView, playerScreenUtils);
        myMediaController.setSubtitles(subtitleView);
        isUIVolumeBrightnessBySwipeEnabled = playerScreenUtils.isUIVolumeBrightnessBySwipeEnabled;
    }

    public void setPlayOnOnTouchListener(AnimatePlayerListener playOnOnTouchListener) {
        this.playOnOnTouchListener = playOnOnTouchListener;
    }

    private void configureSubtitleView(SubtitleView subtitleView, PlayerScreenUtils playerScreenUtils) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) subtitleView.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                playerScreenUtils.subtitleBottomMarginPx);
        subtitleView.setLayoutParams(params);

        String subtitleColor = playerScreenUtils.subtitleBackgroundColor;
        int subtitleColorOpacity = playerScreenUtils.subtitleBackgroundOpacity;
        if (!TextUtils.isEmpty(subtitleColor)) {
            // Converts an opacity percentage into the alpha byte, placed above the hex RGB value.
            // For example, 50 gives round(127.5) = 128, so "000000" becomes 0x80000000.
            // Integer.parseInt throws if the string is not hex.
            int opacity = Math.round(subtitleColorOpacity / 100f * 255);
            int color = opacity << 24 | Integer.parseInt(subtitleColor, 16);
            // Embedded subtitle styles are turned off so the configured white text and background
            // color are used.
            subtitleView.setApplyEmbeddedStyles(false);
            subtitleView.setStyle(
                    new CaptionStyleCompat(Color.WHITE, color, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, null));
        }
    }

    @Override
    protected void updatePlayerLayout() {
        // Snaps the frame to the origin without animating. endPosition is left unchanged.
        currentPosition.X = 0;
        currentPosition.Y = 0;
        setPosition(currentPosition);
    }

    @Override
    public void onDragPlayerStart(View v, MotionEvent event) {
        // The press point is the reference for the brightness/volume step and the horizontal swipe
        // test.
        this.dragPlayerPositionX = event.getX();
        this.dragPlayerPositionY = event.getY();
    }

    @Override
    public void onDragPlayer(View v, MotionEvent event) {
        if (playerListener.isAnimateAvailable() && !stbAnimationEnable) {
            if (!dragAnimationEnable) {
                // The first move only records a start point. Drag mode begins once a later move is
                // more than 20 px away on either axis, so small jitter does not start it.
                if (!onDragPlayerStart) {
                    startPosition.X = event.getX();
                    startPosition.Y = event.getY();
                    onDragPlayerStart = true;
                } else if (Math.abs(startPosition.X - event.getX()) > START_POSITION_OFFSET_MAX
                        || Math.abs(startPosition.Y - event.getY()) > START_POSITION_OFFSET_MAX) {
                    dragAnimationEnable = true;
                    endScale.X = SCALE_DRAG;
                    if (playOnOnTouchListener != null) {
                        // The same event object is relabelled ACTION_DOWN, so the listener sees
                        // the start of its gesture.
                        event.setAction(MotionEvent.ACTION_DOWN);
                        playOnOnTouchListener.onTouch(v, event);
                    }
                }
            } else {
                if (playOnOnTouchListener != null) {
                    playOnOnTouchListener.onTouch(v, event);
                }
                width = v.getWidth();
                height = v.getHeight();
                // Example: width 1000 and x 900 give an offset of 400 from center, clamped to at
                // most 500, and 400/9 ≈ 44.4 px.
                endPosition.X = scalePosition((event.getX() - width / 2), width / 2);
                endPosition.Y = scalePosition((event.getY() - height / 2), height / 2);
            }
            if (isUIVolumeBrightnessBySwipeEnabled && Math.abs(event.getY() - dragPlayerPositionY) > SWIPE_THRESHOLD) {
                // Left part of the view controls brightness, right part controls volume
                int offset = v.getWidth() / 2 - 50;
                boolean valueIsBrightness = event.getX() < offset;
                boolean valueIsVolume = event.getX() > offset + 100;

                // Percent of view height, positive when moving up. Moving 150 px up in a 1000 px
                // view gives 15.
                int scroll = ((int) ((dragPlayerPositionY - event.getY()) / (float) v.getHeight() * 100));
                if (valueIsBrightness) {
                    controlBrightness(scroll);
                } else if (valueIsVolume) {
                    controlVolume(scroll);
                }
                // Resetting the reference makes the next step measure only new movement.
                dragPlayerPositionY = event.getY();
            }
        }
    }

    @Override
    public void onDragPlayerFinished(View v, MotionEvent event) {
        if (playerListener.isAnimateAvailable() && !stbAnimationEnable) {
            onDragPlayerStart = false;
            dragAnimationEnable = false;
            endPosition.X = 0;
            endPosition.Y = 0;
            // The indicator stays visible for another 500 ms after the finger lifts.
            if (volumeOrBrightnessBlock.getVisibility() == View.VISIBLE) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volumeOrBrightnessBlock.setVisibility(View.GONE);
                    }
                }, 500);
            }
            if (playOnOnTouchListener == null) {
                return;
            }
            // If the listener accepts the release, stb mode starts. The target becomes the
            // listener's touch position, converted to container coordinates relative to the frame
            // center, and the frame shrinks toward scale 0. Otherwise it grows back to full size.
            if (playOnOnTouchListener.onTouch(v, event)) {
                stbAnimationEnable = true;
                stbPosition.X = event.getX() - width / 2;
                stbPosition.Y = event.getY() - height / 2;
                int[] location = new int[2];
                container.getLocationOnScreen(location);
                IntSizeUtils touchPosition = playOnOnTouchListener.getTouchPosition(event);
                stbPosition.X = touchPosition.getWidth() - location[0] - width / 2;
                stbPosition.Y = touchPosition.getHeight() - location[1] - height / 2;
                endScale.X = SCALE_STB;
            } else {
                endScale.X = SCALE_MAX;
            }

            // This uses the press point recorded in onDragPlayerStart, not the point where the
            // drag began.
            if (Math.abs(event.getX() - dragPlayerPositionX) > SWIPE_THRESHOLD) {
                SwipeDirection swipeDirection;
                if (dragPlayerPositionX > event.getX()) {
                    swipeDirection = SwipeDirection.LEFT;
                } else {
                    swipeDirection = SwipeDirection.RIGHT;
                }
                playOnOnTouchListener.onSwipe(swipeDirection);
            }
        }
    }

    protected void controlBrightness(int scroll) {
        // The controller adds the percentage step and returns the new value, which is shown. false
        // selects the brightness display.
        int currentValue = myMediaController.addBrightnessValue(scroll);
        showVolumeOrBrightnessView(false, currentValue);
    }

    protected void controlVolume(int scroll) {
        int currentValue = myMediaController.addSeekBarVolume(scroll);
        showVolumeOrBrightnessView(true, currentValue);
    }

    @Override
    public void hidePlayer() {
        super.hidePlayer();
        // Clearing stb mode lets later drags be handled again.
        stbAnimationEnable = false;
        if (playOnOnTouchListener != null) {
            playOnOnTouchListener.resetAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stbAnimationEnable = false;
        if (playOnOnTouchListener != null) {
            playOnOnTouchListener.resetAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stbAnimationEnable = false;
        if (playOnOnTouchListener != null) {
            playOnOnTouchListener.resetAnimation();
        }
    }

    /**
     * Clamps to ±maxSide before dividing. Example: -600 with maxSide 500 gives -500/9 ≈ -55.6.
     */
    private float scalePosition(float value, float maxSide) {
        if (Math.abs(value) > maxSide) {
            value = value > 0 ? maxSide : -maxSide;
        }
        return value / POSITION_SCALE;
    }

    public void calculateDeltaTme() {
        if (System.currentTimeMillis() - lastUpdateTime > AnimatePlayer.MILLS_IN_ONE_SECOND) {
            deltaTime = AnimatePlayer.THREAD_SLEEP_MILLISECONDS;
        } else {
            deltaTime = System.currentTimeMillis() - lastUpdateTime;
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Drag mode uses a fixed step per call. Stb mode scales its step by the measured frame time.
     */
    public boolean update() {
        calculateDeltaTme();
        if (!stbAnimationEnable) {
            return update(endPosition, ANIMATION_DIVIDER_DRAG * AnimatePlayer.THREAD_SLEEP_MILLISECONDS,
                    SCALE_DIVIDER_DRAG * AnimatePlayer.THREAD_SLEEP_MILLISECONDS);
        } else {
            return update(stbPosition, deltaTime * ANIMATION_DIVIDER_STB, SCALE_DIVIDER_STB * deltaTime);
        }
    }

    public boolean update(Quaternion q, float dividerPosition, float dividerScale) {
        // Position stops moving within 1 px of the target, and scale stops within 0.01.
        positionUpdate = Math.abs(q.X - currentPosition.X) > 1 || Math.abs(q.Y - currentPosition.Y) > 1;
        scaleUpdate = Math.abs(endScale.X - currentScale.X) > 0.01;
        if ((positionUpdate || scaleUpdate) && width != 0 && height != 0) {
            if (positionUpdate) {
                currentPosition = slerp(currentPosition, q, dividerPosition);
                setPosition(currentPosition);
            }
            if (scaleUpdate) {
                currentScale = slerp(currentScale, endScale, dividerScale);
                setScale(currentScale);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A linear step, not a spherical one. It changes the first argument in place and returns it.
     * Example: from 0 toward 44.4 with divider 0.4 gives 17.76.
     */
    private Quaternion slerp(Quaternion currentPosition, Quaternion newPosition, float divider) {
        currentPosition.X = currentPosition.X + ((newPosition.X - currentPosition.X) * divider);
        currentPosition.Y = currentPosition.Y + ((newPosition.Y - currentPosition.Y) * divider);
        return currentPosition;
    }

    public void setPosition(Quaternion q) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoAnimate.getLayoutParams();
        // Margins are truncated to whole pixels, so the fractional part is carried only in
        // currentPosition.
        params.leftMargin = (int) q.X;
        params.topMargin = (int) q.Y;
        videoAnimate.setLayoutParams(params);
    }

    public void setScale(Quaternion q) {
        videoAnimate.setScaleX(q.X);
        videoAnimate.setScaleY(q.X);
    }

    @Override
    public void setVideoAnimateSize(boolean isFullScreen, boolean isPortrait) {
        if (videoAnimate != null) {
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) videoAnimate.getLayoutParams();
            if (isFullScreen) {
                // Each side of the frame is twice the usable screen or preview size, centered. The
                // preview getters take 1 for portrait and 0 for landscape.
                layoutParam.width = playerScreenUtils.getScreenSizeWithoutStatusBarAndNavigationBar().getWidth() * 2;
                layoutParam.height = playerScreenUtils.getScreenSizeWithoutStatusBarAndNavigationBar().getHeight() * 2;
            } else {
                layoutParam.width = playerScreenUtils.getPreviewWidth(isPortrait ? 1 : 0) * 2;
                layoutParam.height = playerScreenUtils.getPreviewHeight(isPortrait ? 1 : 0) * 2;
            }
            layoutParam.gravity = Gravity.CENTER;
            videoAnimate.setLayoutParams(layoutParam);
        }
    }

    public void showFullScreenIcon(boolean isShow) {
        myMediaController.setFullScreenIconVisibility(isShow);
    }
}
