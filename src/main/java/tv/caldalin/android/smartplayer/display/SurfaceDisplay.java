/*
 * Shows video in a MySurfaceView placed into the given layout. SurfaceHolder callbacks are
 * forwarded to Callback with the holder itself. The owner is expected to pass that holder back
 * through setDisplay, after which setSurface gives the holder and its Surface to SmartPlayer.
 */
package tv.caldalin.android.smartplayer.display;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.views.MySurfaceView;

@SuppressWarnings("deprecation")
public class SurfaceDisplay extends Display {
    private final String TAG = "SurfaceDisplay";
    private MySurfaceView mSurfaceView;

    private SurfaceHolder	mSurfaceHolder = null;

    /**
     * The fields are assigned before init, because init reads surfaceLayout and smartPlayer. The
     * holder callback is added before the view is attached, so surfaceCreated can be observed.
     */
    public SurfaceDisplay(Context context, boolean securityFlag, SmartPlayer sp, PlayerListener listener, FrameLayout surfaceLayout, Callback callback) {
        this.smartPlayer = sp;
        this.surfaceLayout = surfaceLayout;
        this.callback = callback;

        mSurfaceView = new MySurfaceView(context, listener);
        mSurfaceView.setSecure(securityFlag);
        mSurfaceView.getHolder().addCallback(mSHCallback);

        init();
    }

    @Override
    public View getView() {
        return mSurfaceView;
    }

    /**
     * After this the view reference is null, so the video size getters and setters must not be
     * called.
     */
    @Override
    public void destroy() {
        surfaceLayout.removeAllViews();
        mSurfaceView = null;
        mSurfaceHolder = null;
    }

    @Override
    public int getVideoWidth() {
        return mSurfaceView.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mSurfaceView.getVideoHeight();
    }

    @Override
    public void setVideoWidth(int width) {
        mSurfaceView.setVideoWidth(width);
    }

    @Override
    public void setVideoHeight(int height) {
        mSurfaceView.setVideoHeight(height);
    }

    /**
     * Whether a surface exists depends only on whether setDisplay has stored a non-null holder.
     */
    @Override
    public boolean isDisplayCreated() {
        return mSurfaceHolder != null;
    }

    /**
     * The argument must be a SurfaceHolder or null. Passing null marks the display as not created.
     */
    @Override
    public void setDisplay(Object surface) {
        mSurfaceHolder = (SurfaceHolder)surface;
    }

    /**
     * This needs a non-null holder from setDisplay, because the holder's Surface is read here.
     */
    @Override
    public void setSurface(SmartPlayer player) {
        player.setSurfaceHolderSp(mSurfaceHolder);
        player.setSurfaceSP(mSurfaceHolder.getSurface());
    }

    /**
     * surfaceDestroyed ignores the boolean result of onDestroyed, since this platform callback
     * returns nothing.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void
        surfaceChanged(SurfaceHolder holder, int format, int width, int
                height) {
            callback.onChanged(holder, width, height);
        }

        public void
        surfaceCreated(SurfaceHolder holder) {
            callback.onAvailable(holder);
        }

        public void
        surfaceDestroyed(SurfaceHolder holder) {
            callback.onDestroyed(holder);
        }
    };
}
