/*
 * Calls a listener every delayTime milliseconds on the thread that built the executor, beginning
 * one delay after construction without any start call. Each run invokes the listener and then
 * reposts itself unless paused or destroyed, so the loop is a chain of single delayed posts. pause
 * sets the flag and removes the pending post, and resume clears it and posts a fresh delay.
 */
package tv.caldalin.android.smartplayer.managers;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class DelayedRepeatableActionExecutor {

    Handler handler;
    int delayTime;
    Runnable runnable;
    boolean isPause = false;
    public static final String TAG = "DelayedActionExecutor";

    WeakReference<DelayedRepeatableActionListener> reference;

    public interface DelayedRepeatableActionListener {
        void run();
    }

    public DelayedRepeatableActionExecutor(int delayTime, final DelayedRepeatableActionListener listener) {
        this.delayTime = delayTime;
        reference = new WeakReference<>(listener);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (reference.get() != null && !isPause) {
                    reference.get().run();
                }
                // a listener that paused the executor stops the loop; resume() posts it again
                if (handler != null && runnable != null && !isPause) {
                    handler.postDelayed(runnable, DelayedRepeatableActionExecutor.this.delayTime);
                }
            }
        };
        handler.postDelayed(runnable, this.delayTime);
    }

    public void pause() {
        isPause = true;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void destroy() {
        onDestroy();
    }

    private void onDestroy() {
        // No callback is removed here, so a post already queued still fires once, but isPause
        // blocks the listener and the null fields stop the repost.
        isPause = true;
        handler = null;
        runnable = null;
    }

    public void resume() {
        isPause = false;
        if (handler != null && runnable != null) {
            // Removing before posting keeps resume from starting a second chain when one is
            // already queued.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delayTime);
        }
    }
}
