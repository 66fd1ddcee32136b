/*
 * Event wrapping the SwipeDirection of a swipe so subscribers can branch on it.
 */
package tv.caldalin.android.lime.mobile.event;

import tv.caldalin.android.smartplayer.enums.SwipeDirection;

public class PlayerSwipeEvent {

    public PlayerSwipeEvent(SwipeDirection direction) {
        this.direction = direction;
    }

    public SwipeDirection direction;
}
