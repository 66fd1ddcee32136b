/*
 * The four directions a swipe can report, as passed to AnimatePlayerListener.onSwipe.
 */
package tv.caldalin.android.smartplayer.enums;

public enum SwipeDirection {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM;

}
