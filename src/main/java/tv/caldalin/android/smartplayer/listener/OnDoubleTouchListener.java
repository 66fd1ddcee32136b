/*
 * Touch callbacks for a view: a touch with its pointer count, the start, moves and end of a drag,
 * and a single touch.
 */
package tv.caldalin.android.smartplayer.listener;

import android.view.MotionEvent;
import android.view.View;

public interface OnDoubleTouchListener {
    public void onDoubleTouch(View v, MotionEvent event, int pointersCount);
    public void onDrag(View v, MotionEvent event);
    public void onDragStart(View v, MotionEvent event);
    public void onDragFinished(View v, MotionEvent event);
    public void onSingleTouch();
}
