package tv.caldalin.android.lime.mobile.utils;

/**
 * Date checks against the app's clock (the server-corrected time of {@link DateInApp}).
 */
public class CalendarDateUtils {

    private CalendarDateUtils() {
    }

    /** True while now lies within [start, end], both in milliseconds. */
    public static boolean isAccessByDate(long startMs, long endMs) {
        long now = DateInApp.getInst().getNewDateLong();
        return now >= startMs && now <= endMs;
    }
}
