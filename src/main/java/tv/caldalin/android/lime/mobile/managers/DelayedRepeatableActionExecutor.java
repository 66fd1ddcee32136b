/*
 * Repeats a listener's action on the main thread at a fixed delay, starting as soon as execute
 * creates the executor. Each run reschedules itself. pause cancels the pending run, resume posts a
 * new one, and destroy stops the rescheduling.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class DelayedRepeatableActionExecutor {

    public static final String TAG = DelayedActionExecutor.class.getSimpleName();

    int delayTime;
    Handler handler;
    Runnable runnable;
    WeakReference<DelayedRepeatableActionListener> reference;
    /**
     * Only written by pause and resume.
     */
    public boolean isPause;

    private DelayedRepeatableActionExecutor(int delayTime, DelayedRepeatableActionListener listener) {

        this.delayTime = delayTime;
        this.reference = new WeakReference<>(listener);
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                // The action runs before the next post, so the period is the delay plus the
                // action's own time. A collected listener just skips the action while the loop
                // continues.
                if (reference.get() != null) reference.get().doAction();
                if (handler != null && runnable != null) handler.postDelayed(runnable, delayTime);
            }
        };
        handler.postDelayed(runnable, delayTime);
    }

    public static DelayedRepeatableActionExecutor execute(int delay, DelayedRepeatableActionListener listener) {
        return new DelayedRepeatableActionExecutor(delay, listener);
    }

    public void pause() {
        isPause = true;
        if (handler != null && runnable != null) handler.removeCallbacks(runnable);
    }

    public void destroy() {
        onDestroy();
    }

    public interface DelayedRepeatableActionListener {
        void doAction();
    }

    /**
     * A run already queued is not removed: it still calls the action once, then finds runnable
     * null and does not repost.
     */
    private void onDestroy() {
        handler = null;
        runnable = null;
    }

    public void resume() {
        isPause = false;
        // The first run after resuming comes a full delay later.
        if (handler != null && runnable != null) handler.postDelayed(runnable, delayTime);
    }
}
