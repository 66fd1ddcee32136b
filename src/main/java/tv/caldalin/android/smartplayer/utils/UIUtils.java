package tv.caldalin.android.smartplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Version checks and small view and unit helpers; holds no state.
 */
public final class UIUtils {
    private UIUtils() {};

    /**
     * Shortest screen side in dp below which isPhone reports a phone.
     */
    public static final int TABLET_MIN_DP_WEIGHT = 530;

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasHoneycombMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isPhone(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the shorter side, so the answer is the same in both orientations: 1080x1920 px at
        // density 3.0 gives 360 dp, a phone.
        int screenWidth = (int) ((dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels) / dm.density);
        return screenWidth < TABLET_MIN_DP_WEIGHT;
    }

    public static void setActivatedCompat(View view, boolean activated) {
        if (hasHoneycomb()) {
            view.setActivated(activated);
        }
    }

    /**
     * Shows the view only when its id equals showView and sets it GONE otherwise.
     */
    public static void toggleViewVisibility(int showView, View fragmentView) {
        setViewVisibility(fragmentView, showView == fragmentView.getId() ? View.VISIBLE : View.GONE);
    }

    public static void setViewVisibility(View view, int visibility) {
        // Skips setVisibility when the value is already set, avoiding a needless change.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static String toHexColor(int color) {
        // Drops the first two hex digits, the alpha byte: 0xFF112233 gives "112233". Colors whose
        // alpha makes the hex string shorter than eight digits lose digits of the color instead.
        return Integer.toHexString(color).substring(2);
    }

    public static float dpToPx(Context context, float dp) {
        // 160 dpi is the baseline density: 10 dp at 480 dpi gives 30 px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Underlines the whole text of a button or any other text view.
     */
    public static void setButtonTextUnderline(TextView view) {
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public interface OnClickUrlListener {
        void onClickUrl(String url);
    }

    /**
     * Shows the text with every web address in it made clickable; a tap hands that address to
     * the listener. Returns the addresses in the order they appear.
     */
    public static String[] setTextViewWithUrl(TextView view, String text, final OnClickUrlListener listener) {
        SpannableString spannable = new SpannableString(text);
        List<String> urls = new ArrayList<>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            final String url = matcher.group();
            urls.add(url);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClickUrl(url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return urls.toArray(new String[0]);
    }

    /**
     * Touch listener that reports horizontal flings; subclasses override the directions they
     * handle.
     */
    public static class OnSwipeTouchListener implements View.OnTouchListener {

        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 == null || e2 == null) {
                        return false;
                    }
                    float diffX = e2.getX() - e1.getX();
                    float diffY = e2.getY() - e1.getY();
                    // Only a mostly horizontal, long and fast enough move counts as a swipe.
                    if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD
                            && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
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
    }
}
