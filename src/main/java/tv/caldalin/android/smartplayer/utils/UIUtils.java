/*
 * Static helpers for a player UI: SDK version checks, a phone-or-tablet test based on the shortest
 * screen side in dp, view visibility and activation helpers, and conversions for colors and dp.
 * The private constructor keeps the class from being instantiated.
 */
package tv.caldalin.android.smartplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

public final class UIUtils {
    private UIUtils() {};

    /**
     * The threshold in dp that the shorter screen side is compared against; 530 dp or more counts
     * as a tablet.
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
        // The smaller of width and height, divided by density, gives the shortest side in dp,
        // truncated by the cast. For example, 1080x1920 at density 3.0 gives 360 dp, which is
        // under 530, so the device counts as a phone.
        int screenWidth = (int) ((dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels) / dm.density);
        return screenWidth < TABLET_MIN_DP_WEIGHT;
    }

    public static void setActivatedCompat(View view, boolean activated) {
        if (hasHoneycomb()) {
            view.setActivated(activated);
        }
    }

    /**
     * Shows the view only when its id equals showView and sets it to GONE otherwise; called over a
     * group of views, this leaves only the one with the matching id visible.
     */
    public static void toggleViewVisibility(int showView, View fragmentView) {
        setViewVisibility(fragmentView, showView == fragmentView.getId() ? View.VISIBLE : View.GONE);
    }

    public static void setViewVisibility(View view, int visibility) {
        // Skips the call when the visibility already matches, so an unchanged view gets no
        // redundant update.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static String toHexColor(int color) {
        // Drops the first two hex digits, the alpha byte: 0xFF112233 gives "112233". The hex string
        // is padded to eight digits first, so a low alpha byte keeps all digits of the color.
        return String.format("%08x", color).substring(2);
    }

    /**
     * densityDpi / 160 is pixels per dp; at 320 dpi that is 2.0, so 10 dp becomes 20 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
