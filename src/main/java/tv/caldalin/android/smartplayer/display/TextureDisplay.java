/*
 * Shows video in a MyTextureView placed into the given layout. SurfaceTexture events, including
 * each frame update, are forwarded to Callback. The owner passes the texture back through
 * setDisplay, which wraps it in a Surface, and setSurface hands that Surface to SmartPlayer.
 */
package tv.caldalin.android.smartplayer.display;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.views.MyTextureView;

@SuppressWarnings("deprecation")
public class TextureDisplay extends Display {
    private final String TAG = "TextureDisplay";

    private MyTextureView	mTextureView;
    private Surface			mSurface = null;

    /**
     * Unlike SurfaceDisplay, this display takes no security flag. The texture listener is set
     * before init attaches the view, so availability is reported.
     */
    public TextureDisplay(Context context, SmartPlayer sp, PlayerListener listener, FrameLayout surfaceLayout, Callback callback) {
        this.smartPlayer = sp;
        this.surfaceLayout = surfaceLayout;
        this.callback = callback;

        mTextureView = new MyTextureView(context, listener);
        mTextureView.setScaleX(1.00001f);
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);

        init();
    }

    @Override
    public View getView() {
        return mTextureView;
    }

    /**
     * After this the view reference is null, so the size accessors must not be called.
     */
    @Override
    public void destroy() {
        surfaceLayout.removeAllViews();
        mTextureView = null;
        mSurface = null;
    }

    @Override
    public int getVideoWidth() {
        return mTextureView.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mTextureView.getVideoHeight();
    }

    @Override
    public void setVideoWidth(int width) {
        mTextureView.setVideoWidth(width);
    }

    @Override
    public void setVideoHeight(int height) {
        mTextureView.setVideoHeight(height);
    }

    @Override
    public boolean isDisplayCreated() {
        return mSurface != null;
    }

    /**
     * A new Surface is created for each non-null texture. Null clears the stored Surface, so
     * isDisplayCreated then returns false.
     */
    @Override
    public void setDisplay(Object surface) {
        if(surface == null)
            mSurface = null;
        else
            mSurface = new Surface((SurfaceTexture)surface);
    }

    /**
     * Passes the stored Surface as it is, which is null if setDisplay has not received a texture.
     */
    @Override
    public void setSurface(SmartPlayer player) {
        player.setSurfaceSP(mSurface);
    }

    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        // This runs once for every frame drawn to the texture.
        public void
        onSurfaceTextureUpdated(SurfaceTexture surface) {
            callback.onUpdated(surface);
        }

        public void
        onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int
                height) {
            callback.onChanged(surface, width, height);
        }

        // The returned value tells TextureView whether it should release the SurfaceTexture
        // itself, so the decision is left to the callback.
        public boolean
        onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return callback.onDestroyed(surface);
        }

        public void
        onSurfaceTextureAvailable(SurfaceTexture surface, int
                width, int height) {
            callback.onAvailable(surface);
        }
    };
}
