/*
 * Builds the open and close animations that move the video player between a small preview
 * rectangle and its full laid-out size. The public entry points first compute per-axis scale
 * factors and pivot fractions. They derive these from the screen size, preview size and action bar
 * height that the subclass supplies, together with the video's aspect ratio. They then pass the
 * values to overloads that start a ScaleAnimation on the player and attach an alpha fade to the
 * root layout. Subclasses supply all of the geometry through the abstract getters.
 */
package tv.caldalin.android.smartplayer.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

abstract public class PlayerAnimationUtils
{
    /**
     * Scale duration in milliseconds. At 0 the scale completes in a single step once the 200 ms
     * start offset has passed, while the fade runs for 0 + 200 + 100 = 300 ms.
     */
    private static int ANIMATE_DURATION = 0;
    private static int ANIMATE_OFFSET = 200;
    /**
     * Because fill-after is false, the player and the root view return to their untransformed
     * state when each animation ends.
     */
    public final boolean FILL_AFTER = false;
    protected Context context;

    public PlayerAnimationUtils(Context context)
    {
        this.context = context;
    }

    /**
     * Starts from the preview-to-screen ratio on each axis, then corrects one or both factors
     * depending on how the screen, preview and video aspect ratios compare. Example: screen
     * 1920x1080 (ratio 1.778), preview 800x600 (1.333), 16:9 video. The screen ratio is not above
     * the video ratio, nor is the preview ratio, but the screen ratio exceeds the preview ratio.
     * So scaleY = 600/1080 × 1.333/1.778 = 0.4167, which equals scaleX = 800/1920.
     */
    private FloatSizeUtils getScale(int video_size, int videoWidth, int videoHeight)
    {
        IntSizeUtils screenSizeWithoutStatusBarAndNavigationBarSize = getScreenSizeWithoutStatusBarAndNavigationBar();

        double screenWidth = screenSizeWithoutStatusBarAndNavigationBarSize.getWidth();
        double screenHeight = screenSizeWithoutStatusBarAndNavigationBarSize.getHeight();

        double videoPreviewWidth = getPreviewWidth(video_size);
        double videoPreviewHeight = getPreviewHeight(video_size);

        double screenAspectRatio = screenWidth / screenHeight;
        double previewAspectRatio = videoPreviewWidth / videoPreviewHeight;
        // videoHeight must be non-zero: 0 makes this ratio infinite, or NaN when videoWidth is
        // also 0.
        double videoAspectRatio = (double) videoWidth / (double) videoHeight;


        float scaleX = (float) (videoPreviewWidth / screenWidth);
        float scaleY = (float) (videoPreviewHeight / screenHeight);

        if (screenAspectRatio > videoAspectRatio)
        {
            if (previewAspectRatio > videoAspectRatio)
            {
                if (screenAspectRatio > previewAspectRatio)
                {
                    scaleX *= previewAspectRatio / screenAspectRatio;
                }
                else
                {
                    scaleX *= screenAspectRatio / previewAspectRatio;
                }
            }
            else
            {
                if (screenAspectRatio > previewAspectRatio)
                {
                    scaleX *= screenAspectRatio / videoAspectRatio;
                    scaleY *= previewAspectRatio / videoAspectRatio;
                }
            }
        }
        else
        {
            if (previewAspectRatio > videoAspectRatio)
            {
                if (!(screenAspectRatio > previewAspectRatio))
                {
                    scaleX *= videoAspectRatio / previewAspectRatio;
                    scaleY *= videoAspectRatio / screenAspectRatio;
                }
            }
            else
            {
                if (screenAspectRatio > previewAspectRatio)
                {
                    scaleY *= previewAspectRatio / screenAspectRatio;
                }
                else
                {
                    scaleY *= previewAspectRatio / screenAspectRatio;
                }
            }
        }


        return new FloatSizeUtils(scaleX, scaleY);
    }

    /**
     * Returns pivot fractions, not offsets. With a RELATIVE_TO_SELF pivot p, a view of full size S
     * shrunk to size s keeps the point p × S fixed, so its near edge lands at p × (S − s).
     * Dividing the wanted offset by the free space therefore yields p. The free space is the
     * screen minus the preview, widened or narrowed by any strip the video leaves. Adding
     * actionbarHeight to the numerator places the player below the action bar.
     */
    private FloatSizeUtils getTranslate(int video_size, int videoWidth, int videoHeight)
    {
        float actionbarHeight = getActionBarHeight();
        IntSizeUtils screenSizeWithoutStatusBarAndNavigationBarSize = getScreenSizeWithoutStatusBarAndNavigationBar();

        double screenWidth = screenSizeWithoutStatusBarAndNavigationBarSize.getWidth();
        double screenHeight = screenSizeWithoutStatusBarAndNavigationBarSize.getHeight();

        double videoPreviewWidth = getPreviewWidth(video_size);
        double videoPreviewHeight = getPreviewHeight(video_size);

        double screenAspectRatio = screenWidth / screenHeight;
        double previewAspectRatio = videoPreviewWidth / videoPreviewHeight;
        double videoAspectRatio = (double) videoWidth / (double) videoHeight;

        float translateX = 0;
        float translateY = 0;

        // Space left on each axis once the preview is placed. The pivot denominators are built
        // from these values, adjusted by the strip the shrunk player does or does not fill.
        double spaceLeft = (screenSizeWithoutStatusBarAndNavigationBarSize.getWidth() - videoPreviewWidth);
        double spaceBottom = (screenSizeWithoutStatusBarAndNavigationBarSize.getHeight() - videoPreviewHeight);

        if (screenAspectRatio > videoAspectRatio)
        {
            if (previewAspectRatio > videoAspectRatio)
            {
                if (screenAspectRatio > previewAspectRatio)
                {
                    translateX = 0;
                    translateY = 0;
                }
                else
                {
                    // Strip of the preview width that the shrunk player leaves empty. Half of it
                    // is the centring offset, and the strip joins the free space because the
                    // shrunk width is smaller by exactly that amount.
                    float videoPreviewWidthPart = (float) (videoPreviewWidth * (1 - (float) (screenAspectRatio / previewAspectRatio)));
                    translateX = (float) ((videoPreviewWidthPart / 2f) / (spaceLeft + videoPreviewWidthPart));
                    translateY = (float) (actionbarHeight / spaceBottom);
                }
            }
            else
            {
                if (screenAspectRatio > previewAspectRatio)
                {
                    translateX = (float) (-(float) ((screenAspectRatio / videoAspectRatio - 1.0) * videoPreviewWidth / 2.0 / spaceLeft) * (screenAspectRatio / videoAspectRatio));
                    float videoPreviewHeightPartBottom = (float) (videoPreviewHeight * (1f - (float) (previewAspectRatio / videoAspectRatio)));
                    translateY = (float) (actionbarHeight / (spaceBottom + videoPreviewHeightPartBottom)) + (float) ((videoPreviewHeightPartBottom / 2f) / (spaceBottom + videoPreviewHeightPartBottom));
                }
                else
                {
                    translateY = 0;
                }
            }
        }
        else
        {
            if (previewAspectRatio > videoAspectRatio)
            {
                if (screenAspectRatio > previewAspectRatio)
                {
                    translateX = 0;
                    translateY = 0;
                }
                else
                {
                    float videoPreviewWidthPart = (float) (videoPreviewWidth * (1f - (float) (videoAspectRatio / previewAspectRatio)));
                    translateX = (float) ((videoPreviewWidthPart / 2f) / (spaceLeft + videoPreviewWidthPart));
                    float videoPreviewHeightPartTop = (float) (videoPreviewHeight * ((float) (videoAspectRatio / screenAspectRatio) - 1));
                    translateY = (float) (actionbarHeight / (spaceBottom - videoPreviewHeightPartTop)) - (float) ((videoPreviewHeightPartTop / 2f) / (spaceBottom - videoPreviewHeightPartTop));
                }
            }
            else
            {
                if (screenAspectRatio > previewAspectRatio)
                {
                    // Example for screen 1920x1080, preview 800x600 and a 16:9 video. The strip is
                    // 600 × (1 − 1.333/1.778) = 150 and the free height is 480 + 150 = 630. With
                    // no action bar, translateY = 75 / 630 = 0.119, which puts the 450-pixel-high
                    // player 75 pixels down, centred in the preview.
                    float videoPreviewHeightPartBottom = (float) (videoPreviewHeight * (1f - (float) (previewAspectRatio / screenAspectRatio)));
                    translateY = (float) (actionbarHeight / (spaceBottom + videoPreviewHeightPartBottom)) + (float) ((videoPreviewHeightPartBottom / 2f) / (spaceBottom + videoPreviewHeightPartBottom));
                }
                else
                {
                    // Here the shrunk player is taller than the preview, so the strip is
                    // subtracted from the free space and half of it moves the top edge up.
                    float videoPreviewHeightPartTop = (float) (videoPreviewHeight * ((float) (previewAspectRatio / screenAspectRatio) - 1));
                    translateY = (float) (actionbarHeight / (spaceBottom - videoPreviewHeightPartTop)) - (float) ((videoPreviewHeightPartTop / 2f) / (spaceBottom - videoPreviewHeightPartTop));
                }
            }
        }


        return new FloatSizeUtils(translateX, translateY);
    }

    /**
     * Derives scale and pivots from the current geometry on every call, so a change in screen or
     * preview size takes effect on the next animation.
     */
    public void startOpenAnimation(View videoPlayer, View openAnimationBackgroundImage, final RelativeLayout rootView, Animation.AnimationListener animationListener, int video_size, int videoWidth, int videoHeight)
    {
        FloatSizeUtils scale = getScale(video_size, videoWidth, videoHeight);
        FloatSizeUtils translate = getTranslate(video_size, videoWidth, videoHeight);

        startOpenAnimation(scale.width, scale.height, translate.width, translate.height, videoPlayer, rootView, animationListener);
    }

    public void startOpenAnimation(float animateMinWidthScale, float animateMinHeightScale, float translateX, float translateY, View videoPlayer, final RelativeLayout rootView, Animation.AnimationListener animationListener)
    {
        // Grows the player from the shrunk factors back to its laid-out size around the computed
        // pivot, so it starts where the preview sits.
        ScaleAnimation animationOpenWindowScale = new ScaleAnimation(animateMinWidthScale, 1f, animateMinHeightScale, 1f,
                Animation.RELATIVE_TO_SELF, translateX,
                Animation.RELATIVE_TO_SELF, translateY);
        animationOpenWindowScale.setDuration(ANIMATE_DURATION);
        animationOpenWindowScale.setStartOffset(ANIMATE_OFFSET);
        animationOpenWindowScale.setFillAfter(FILL_AFTER);

        // Passing true makes the set share its own interpolator with its children. The fade set
        // below passes false so the fade keeps its decelerate curve.
        AnimationSet animationSetVideoPlayerScale = new AnimationSet(true);
        animationSetVideoPlayerScale.addAnimation(animationOpenWindowScale);
        // Only the player's set carries the listener, so callers receive callbacks from the scale
        // and not from the fade.
        animationSetVideoPlayerScale.setAnimationListener(animationListener);
        animationSetVideoPlayerScale.setFillAfter(FILL_AFTER);
        videoPlayer.startAnimation(animationSetVideoPlayerScale);

        Animation animationAlpha = new AlphaAnimation(0, 1);
        animationAlpha.setInterpolator(new DecelerateInterpolator());
        animationAlpha.setDuration(ANIMATE_DURATION + ANIMATE_OFFSET + 100);
        animationAlpha.setFillAfter(FILL_AFTER);
        AnimationSet animationSetBackgroundImage = new AnimationSet(false);
        animationSetBackgroundImage.addAnimation(animationAlpha);
        animationSetBackgroundImage.setFillAfter(FILL_AFTER);
        // The fade is attached with setAnimation rather than startAnimation, so this method does
        // not itself invalidate the root view.
        rootView.setAnimation(animationSetBackgroundImage);
    }


    public void startCloseAnimation(View videoPlayer, View closeAnimationBackgroundImage, final RelativeLayout rootView, Animation.AnimationListener animationListener, int video_size, int videoWidth, int videoHeight)
    {
        FloatSizeUtils scale = getScale(video_size, videoWidth, videoHeight);
        FloatSizeUtils translate = getTranslate(video_size, videoWidth, videoHeight);

        startCloseAnimation(scale.width, scale.height, translate.width, translate.height, videoPlayer, rootView, animationListener);
    }

    /**
     * Mirror of the open animation: scales from full size down to the computed factors around the
     * same pivots, and fades the root view from opaque to transparent on an accelerating curve.
     */
    public void startCloseAnimation(float animateMinWidthScale, float animateMinHeightScale, float translateX, float translateY, View videoPlayer, final RelativeLayout rootView, Animation.AnimationListener animationListener)
    {
        ScaleAnimation animationOpenWindowScale = new ScaleAnimation(1f, animateMinWidthScale, 1f, animateMinHeightScale,
                Animation.RELATIVE_TO_SELF, translateX,
                Animation.RELATIVE_TO_SELF, translateY);
        animationOpenWindowScale.setDuration(ANIMATE_DURATION);
        animationOpenWindowScale.setStartOffset(ANIMATE_OFFSET);
        animationOpenWindowScale.setFillAfter(FILL_AFTER);


        AnimationSet animationSetVideoPlayerScale = new AnimationSet(true);
        animationSetVideoPlayerScale.addAnimation(animationOpenWindowScale);
        animationSetVideoPlayerScale.setAnimationListener(animationListener);
        animationSetVideoPlayerScale.setFillAfter(FILL_AFTER);
        videoPlayer.startAnimation(animationSetVideoPlayerScale);

        Animation animationAlpha = new AlphaAnimation(1, 0);
        animationAlpha.setInterpolator(new AccelerateInterpolator());
        animationAlpha.setDuration(ANIMATE_DURATION + ANIMATE_OFFSET + 100);
        animationAlpha.setFillAfter(FILL_AFTER);
        AnimationSet animationSetBackgroundImage = new AnimationSet(false);
        animationSetBackgroundImage.addAnimation(animationAlpha);
        animationSetBackgroundImage.setFillAfter(FILL_AFTER);
        rootView.setAnimation(animationSetBackgroundImage);
    }

    /**
     * Size that the factors and pivots are measured against. getScale and getTranslate both divide
     * by its width and height, so neither may be 0.
     */
    public abstract IntSizeUtils getScreenSizeWithoutStatusBarAndNavigationBar();

    public abstract int getEmptyWindowHeight(int video_size);

    /**
     * video_size is passed through unchanged from the public animation methods. Preview width and
     * height feed both the base scale and the free space.
     */
    public abstract int getPreviewWidth(int video_size);

    public abstract int getPreviewHeight(int video_size);

    public abstract int getPreviewLeftMargin(int video_size);

    public abstract int getPreviewTopMargin(int video_size);

    /**
     * Added to the numerator of the vertical pivot in getTranslate, which lowers the shrunk player
     * by this many pixels.
     */
    public abstract int getActionBarHeight();
}
