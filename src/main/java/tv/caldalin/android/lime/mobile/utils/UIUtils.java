/*
 * Static view helpers that share no state. Link text is built by scanning with Android's
 * web-address pattern and attaching one click span per match; the LinkMovementMethod set
 * afterwards is what lets those spans receive taps. Swipes feed every touch into a GestureDetector
 * whose fling callback picks a dominant axis and calls one of four overridable hooks.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Small view helpers: clickable links in text, underlined buttons, swipes.
 */
public class UIUtils {

    private UIUtils() {
    }

    public interface OnClickUrlListener {
        void onClickUrl(String url);
    }

    /**
     * Shows the text with every web address in it made clickable; a click hands the address to the
     * listener. Returns the addresses in the order they appear.
     */
    public static String[] setTextViewWithUrl(TextView textView, String text, final OnClickUrlListener listener) {
        SpannableString spannable = new SpannableString(text);
        List<String> urls = new ArrayList<>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            // The match is copied into a final local so each span reports its own address, not the
            // matcher's later state.
            final String url = matcher.group();
            urls.add(url);
            // Exclusive at both ends, so text typed right next to a link does not join it.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener is first used here, at click time, so a null listener fails
                    // only when a link is tapped.
                    listener.onClickUrl(url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // No match gives an empty array, and the text is still set.
        return urls.toArray(new String[0]);
    }

    public static void setButtonTextUnderline(TextView button) {
        button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Touch listener that tells horizontal and vertical swipes apart; subclasses override the
     * directions they handle.
     */
    public abstract static class OnSwipeTouchListener implements View.OnTouchListener {

        /**
         * Both thresholds use raw values: distance in pixels from getX and getY differences,
         * velocity in pixels per second from GestureDetector.
         */
        private static final int SWIPE_DISTANCE = 100;
        private static final int SWIPE_VELOCITY = 100;

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event keeps the rest of the gesture coming to the
                    // detector; returning false would leave no fling to see.
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // The detector can pass a null first event; such a fling is ignored.
                    if (e1 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    // The larger movement picks the axis, and a tie counts as vertical. Example:
                    // dx -150, dy 40 and velocityX -800 pass both thresholds of 100 and call
                    // onSwipeLeft.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                            if (dx > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                            return true;
                        }
                    } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                        // Screen y grows downward, so a positive dy is a swipe toward the bottom.
                        if (dy > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                        return true;
                    }
                    // A move that fails the thresholds on its dominant axis is not retried on the
                    // other axis.
                    return false;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        public void onSwipeRight() {
        }

        public void onSwipeLeft() {
        }

        public void onSwipeTop() {
        }

        public void onSwipeBottom() {
        }
    }
}
