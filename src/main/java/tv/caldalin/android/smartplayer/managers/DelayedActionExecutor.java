/*
 * Runs a listener's callback once, a fixed number of milliseconds after start is called, on the
 * thread whose Looper created the executor. The listener is held only through a weak reference, so
 * the callback is skipped if the listener has been collected. start schedules from scratch, pause
 * cancels a pending run, and destroy cancels it and drops the handler and runnable.
 */
package tv.caldalin.android.smartplayer.managers;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class DelayedActionExecutor {

    private Handler handler;
    private int delayTime;
    private Runnable runnable;
    public static final String TAG = DelayedActionExecutor.class.getSimpleName();

    /**
     * Weak so the executor does not keep the listener alive; the reference is checked again when
     * the runnable fires.
     */
    WeakReference<DelayedActionListener> reference;

    public interface DelayedActionListener {
        void run();
    }

    public DelayedActionExecutor(int delayTime, final DelayedActionListener listener) {
        this.delayTime = delayTime;
        reference = new WeakReference<>(listener);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.removeCallbacks(this);
                }
                if (reference.get() != null) {
                    reference.get().run();
                }
            }
        };
    }

    public void destroy() {
        onDestroy();
    }

    private void onDestroy() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
        runnable = null;
    }

    public void start() {
        // Removing first means repeated start calls restart the countdown instead of queuing
        // several runs.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delayTime);
    }

    public void pause() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
