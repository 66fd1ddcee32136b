/*
 * Scales by densityDpi over the 160 dpi baseline DENSITY_DEFAULT: 10 dp on a 480 dpi screen gives
 * 30 px, returned as an unrounded float.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts density-independent pixels to screen pixels for the display of the given context.
 */
public class DpPxUtils {

    private DpPxUtils() {
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
