/*
 * Base for a view that shows video output. A subclass builds its view and sets its fields, then
 * calls init to make that view the only child of surfaceLayout and hand it to SmartPlayer. Surface
 * lifecycle events reach Callback with the platform's own surface object.
 */
package tv.caldalin.android.smartplayer.display;

import android.view.View;
import android.widget.FrameLayout;

import tv.caldalin.android.smartplayer.SmartPlayer;

public abstract class Display {
    protected SmartPlayer	smartPlayer;
    public int 				mDisplayWidth;
    public int				mDisplayHeight;
    protected Callback 		callback;
    protected FrameLayout surfaceLayout;

    /**
     * The surface argument is whatever object the concrete display's platform listener supplies.
     */
    public interface Callback {
        public void onAvailable(Object surface);
        public void onChanged(Object surface, int width, int height);
        public boolean onDestroyed(Object surface);
        public void onUpdated(Object surface);
    }

    /**
     * surfaceLayout must be set before this runs. Any earlier children are removed first, so only
     * one display view is ever hosted.
     */
    protected void init() {
        surfaceLayout.removeAllViews();
        surfaceLayout.addView(getView());
        if(smartPlayer != null)
            smartPlayer.setDisplayView(getView());
    }

    public abstract
    View getView();

    public abstract void
    destroy();

    public abstract int
    getVideoWidth();

    public abstract int
    getVideoHeight();

    public abstract void
    setVideoWidth(int width);

    public abstract void
    setVideoHeight(int height);

    public abstract boolean
    isDisplayCreated();

    public abstract void
    setDisplay(Object surface);

    public abstract
    void setSurface(SmartPlayer player);
}
