/*
 * Keeps one process-wide offset between server and device time. setServerDataTime sets it, and
 * every read adds it to System.currentTimeMillis, so later device-clock changes still shift the
 * result. The guide-window methods take the corrected time, cut it to midnight and then step whole
 * days.
 */
package tv.caldalin.android.lime.mobile.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * The app's clock: the device clock corrected by the difference to the server time seen at the
 * last authorization, and the window of days whose programme guide the app keeps.
 */
public class DateInApp {

    /** Days of programme guide kept before and after today. */
    private static final int EPG_DAYS_BACK = 3;
    private static final int EPG_DAYS_FORWARD = 3;

    private static DateInApp instance;

    /** Server time minus device time, in milliseconds. */
    private volatile long serverOffsetMs;

    public static synchronized DateInApp getInst() {
        if (instance == null) {
            instance = new DateInApp();
        }
        return instance;
    }

    private DateInApp() {
    }

    public void setServerDataTime(Date serverTime) {
        // Until the first call the offset is 0 and the app's time equals the device time; a null
        // date throws NullPointerException.
        serverOffsetMs = serverTime.getTime() - System.currentTimeMillis();
    }

    public long getNewDateLong() {
        return System.currentTimeMillis() + serverOffsetMs;
    }

    public Date getNewDate() {
        return new Date(getNewDateLong());
    }

    /** Start of the first day of the guide window. */
    public Date getActualMinimumDate() {
        Calendar calendar = startOfToday();
        calendar.add(Calendar.DAY_OF_MONTH, -EPG_DAYS_BACK);
        return calendar.getTime();
    }

    /** Last millisecond of the last day of the guide window. */
    public Date getActualMaximumDate() {
        Calendar calendar = startOfToday();
        // With EPG_DAYS_FORWARD = 3, today's midnight plus 4 days is the midnight after the third
        // day ahead, and minus 1 ms gives 23:59:59.999 of that third day.
        calendar.add(Calendar.DAY_OF_MONTH, EPG_DAYS_FORWARD + 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    private Calendar startOfToday() {
        // Calendar.getInstance uses the device's default time zone, so "today" follows the device
        // zone even though the instant is server-corrected.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getNewDateLong());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
