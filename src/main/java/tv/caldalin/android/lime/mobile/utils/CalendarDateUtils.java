/*
 * Compares a window with DateInApp's server-corrected time instead of the raw device clock.
 */
package tv.caldalin.android.lime.mobile.utils;

/**
 * Checks of content availability windows against the app's clock.
 */
public final class CalendarDateUtils {

    private CalendarDateUtils() {
    }

    /**
     * True when the app's current time lies within the window, both ends included; the times are
     * in milliseconds.
     */
    public static boolean isAccessByDate(long startMillis, long endMillis) {
        long now = DateInApp.getInst().getNewDateLong();
        // A window whose end comes before its start is never open.
        return startMillis <= now && now <= endMillis;
    }
}
