/*
 * A TextureView that first fits the stored video size to its parent's size by aspect ratio, then,
 * when a player listener is set, may shrink itself to 1x1. Shrinking needs a previously recorded
 * width, a player that is not full screen, tablet mode, and a size that fails the check chosen by
 * the aspect ratio mode. Otherwise the measured size is saved as the last width and height in
 * ProjectVariablesManager, which later passes read back. Unlike MySurfaceView, the aspect ratio
 * mode here changes the outcome rather than only being logged.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

public class MyTextureView extends TextureView {
    private PlayerListener playerListener;

    private int videoWidth;
    private int videoHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        if ((videoWidth > 0) && (videoHeight > 0)) {
            // Same fit as MySurfaceViewCaldalin. For example, 1280x720 in 1000x1000 gives a
            // height of 1000*720/1280 = 562.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }

        Log.i("MyTextureView", "setting size: " + width + 'x' + height);
        // Views built without a listener keep the aspect-fit size.
        if (playerListener == null) {
            setMeasuredDimension(width, height);
            return;
        }
        ProjectVariablesManager projectVariablesManager = playerListener.getProjectVariablesManager();
        PlayerScreenUtils playerScreenUtils = playerListener.getPlayerScreenUtils();

        int myScreenWidth = playerScreenUtils.getScreenSizeWithoutStatusBarAndNavigationBar().getWidth();
        int myScreenHeight = playerScreenUtils.getScreenSizeWithoutStatusBarAndNavigationBar().getHeight();

        boolean tabletMode = playerListener.isTabletMode();

        int aspectRatioMode = -1;

        if (playerListener != null) {
            aspectRatioMode = playerListener.getAspectRatio();

        }


        // As in MySurfaceView, tablet mode turns a portrait screen into landscape before
        // comparing.
        if (tabletMode && myScreenHeight > myScreenWidth) {
            int temp = myScreenHeight;
            myScreenHeight = myScreenWidth;
            myScreenWidth = temp;
        }

        // Mode 0 checks only the width against the screen and mode 1 only the height; any other
        // mode, including -1, gives false. For example, mode 0 with a screen 1280 wide and a view
        // 1000 wide gives true.
        boolean videoPlayerIsFullScreen = (aspectRatioMode == 0 && myScreenWidth >= width) || (aspectRatioMode == 1 && myScreenHeight >= height);

        // Compared with MySurfaceView, the 1x1 size here also requires tablet mode and a failed
        // fit check instead of a view larger than the screen on both sides.
        if (projectVariablesManager.getLastWidth()!=0 && !playerListener.isFullScreen() && !videoPlayerIsFullScreen && tabletMode) {
            setMeasuredDimension(1, 1);
        } else {
            // Storing the size is what lets the next measure pass take the 1x1 branch, since that
            // branch needs a non-zero last width.
            projectVariablesManager.setLastWidth(width);
            projectVariablesManager.setLastHeight(height);
            setMeasuredDimension(width, height);
        }
    }

    private void init() {
        videoWidth = 0;
        videoHeight = 0;
    }

    public MyTextureView(Context context) {
        super(context);
        init();
    }

    public MyTextureView(Context context, PlayerListener playerListener) {
        super(context);
        this.playerListener = playerListener;
        init();
    }

    public MyTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public MyTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
