/*
 * Turns raw touch events into single-tap, repeated-tap and drag callbacks for one listener.
 * onTouch compares each ACTION_DOWN with the time of the previous ACTION_UP. Within DELAY (300 ms)
 * it counts a repeated tap and reports it at once. Otherwise it calls the inner listener's
 * onSingleTouch, which delays the outer single-tap callback by DELAY on a Timer so that a quick
 * next tap can cancel it. Move events report drag start once and then every move, and the next up
 * ends the drag. The Timer thread hands the single-tap callback back to a Handler of the thread
 * that built this object.
 */
package tv.caldalin.android.smartplayer.objects;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import tv.caldalin.android.smartplayer.listener.OnDoubleTouchListener;

public class DoubleTouch implements View.OnTouchListener {

    private OnDoubleTouchListener innerDoubleTouchListener;
    private Timer timer = null;
    private int DELAY = 300;
    private int doubleTouchCounter = 0;
    private long lastActionUpSystemMillis = 0;

    boolean isDragging = false;

    public DoubleTouch(Context context, final OnDoubleTouchListener doubleTouchListener) {
        final Handler handler = new Handler();
        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                doubleTouchListener.onSingleTouch();
            }
        };

        innerDoubleTouchListener = new OnDoubleTouchListener() {
            @Override
            public void onSingleTouch() {
                // delay runnable
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Posting moves the callback off the Timer thread. cancelTime then drops
                        // the finished timer so the next single tap can schedule a new one.
                        handler.post(mRunnable);
                        cancelTime();
                    }
                };

                // If a timer is still pending, this down cancels it and schedules nothing, so
                // neither tap reports a single touch.
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(task, DELAY);
                } else {
                    cancelTime();
                }
            }

            @Override
            public void onDoubleTouch(View v, MotionEvent event, int counter) {
                // Cancelling the pending timer keeps the first tap of a repeated tap from also
                // firing onSingleTouch.
                cancelTime();
                doubleTouchListener.onDoubleTouch(v, event, counter);
            }

            @Override
            public void onDragStart(View v, MotionEvent event) {
                doubleTouchListener.onDragStart(v, event);
            }

            @Override
            public void onDrag(View v, MotionEvent event) {
                doubleTouchListener.onDrag(v, event);
            }

            @Override
            public void onDragFinished(View v, MotionEvent event) {
                doubleTouchListener.onDragFinished(v, event);
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (innerDoubleTouchListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Example: a last up at 1000 ms gives 1300. A down at 1250 is a repeated tap,
                    // and a down at 1300 or later is a single tap. Since lastActionUpSystemMillis
                    // starts at 0, the first down is always single.
                    long systemMillisBeforeDelay = lastActionUpSystemMillis + DELAY;
                    if (systemMillisBeforeDelay <= System.currentTimeMillis()) {
                        innerDoubleTouchListener.onSingleTouch();
                        doubleTouchCounter = 0;
                    } else {
                        // The counter reports 1 for the second quick tap and 2 for a third, until
                        // a slow down resets it to 0.
                        innerDoubleTouchListener.onDoubleTouch(v, event, ++doubleTouchCounter);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        innerDoubleTouchListener.onDragFinished(v, event);
                        isDragging = false;
                    }
                    // updating our last action up
                    lastActionUpSystemMillis = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!isDragging) {
                        innerDoubleTouchListener.onDragStart(v, event);
                        isDragging = true;
                    }
                    innerDoubleTouchListener.onDrag(v, event);
                    break;
            }
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    private void cancelTime() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Builds a synthetic event at coordinates 0,0 with zero meta state, using the current uptime
     * for both the down time and the event time.
     */
    public MotionEvent simulateEvent(int action){
        return MotionEvent.obtain(SystemClock.uptimeMillis()
                , SystemClock.uptimeMillis()
                , action, 0, 0, 0);
    }

    public void simulateEvent(View anyView, int action){
        // Sends the synthetic event through the view's normal dispatch, so a touch listener on
        // that view handles it like a real touch.
        anyView.dispatchTouchEvent(simulateEvent(action));
    }
}
