/*
 * Runs a listener once after a fixed delay, and each start restarts the countdown. The listener is
 * held weakly, so if it has been collected the delayed run does nothing.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class DelayedActionExecutor {

    public static final String TAG = DelayedActionExecutor.class.getSimpleName();
    private int delayTime;
    private Handler handler;
    private Runnable runnable;
    WeakReference<DelayedActionListener> reference;

    public DelayedActionExecutor(int delayTime, DelayedActionListener listener) {

        this.delayTime = delayTime;
        this.reference = new WeakReference<>(listener);
        // Bound to the looper of the constructing thread, which must have one.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.removeCallbacks(this);
                if (reference.get() != null) {
                    reference.get().run();
                }
            }
        };
    }

    public void destroy() {
        onDestroy();
    }

    public interface DelayedActionListener {
        void run();
    }

    private void onDestroy() {
        if (runnable != null) handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
    }

    public void start() {
        // Cancelling first pushes the run back on repeated calls. With a 500 ms delay, starting at
        // 0 ms and again at 300 ms runs the listener once, at 800 ms. destroy sets the handler to
        // null, so start must not be called after it.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delayTime);
    }

    public void pause() {
        // Guards against fields that destroy has set to null.
        if (handler != null && runnable != null) handler.removeCallbacks(runnable);
    }
}
