/*
 * A touch listener for player animation that turns a MotionEvent into a position, resets the
 * animation and receives swipes as a SwipeDirection.
 */
package tv.caldalin.android.smartplayer.listener;

import android.view.MotionEvent;
import android.view.View;

import tv.caldalin.android.smartplayer.enums.SwipeDirection;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;

public interface AnimatePlayerListener extends View.OnTouchListener {
    IntSizeUtils getTouchPosition(MotionEvent motionEvent);

    void resetAnimation();

    void onSwipe(SwipeDirection direction);
}
