/*
 * Ties the message loops to the host's lifecycle. onResume enables the progress loop and
 * subtitles, restarts every message and shows the controller. onPause and detaching from the
 * window cancel the pending messages.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;

import tv.caldalin.android.smartplayer.utils.LogUtils;

public abstract class MyMediaControllerLifeCycle extends MyMediaControllerHandler {

    public MyMediaControllerLifeCycle(Context context) {
        super(context);
    }

    public MyMediaControllerLifeCycle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaControllerLifeCycle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending messages are removed before detaching, so none runs against a view that has left
        // the window.
        messageRemoveAll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void onResume() {
        LogUtils.e(TAG, "onResume");
        
        resume = true;

        // Clearing before restarting leaves one message of each kind queued, even when onResume is
        // called twice.
        messageRemoveAll();
        messageRestartAll();

        showSubtitlesIfNeeded = true;

        showAndUpdate();
    }

    public void onPause() {
        LogUtils.e(TAG, "onPause");
        
        resume = false;
        showSubtitlesIfNeeded = false;

        messageRemoveAll();
    }
}
