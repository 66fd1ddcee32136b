/*
 * Converts dates to and from the SDP's seconds-based strings and formats times of day and
 * durations as HH:mm:ss; the methods are static and keep no state.
 */
package tv.caldalin.android.sdk.internal.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Dates go to the SDP as unix time in seconds, the form in which its replies carry them. A
     * null date gives null, so the parameter is left out.
     */
    public static String toSdpDateTime(Date date) {
        // Integer division drops the milliseconds, so 1500 ms gives "1".
        return date == null ? null : String.valueOf(date.getTime() / 1000);
    }

    /**
     * Reads a date in the SDP form (unix time in seconds). Anything else, null included, throws
     * ParseException.
     */
    public static Date parseSdpDate(String value) throws ParseException {
        // Surrounding whitespace and a leading minus sign are accepted. Digits too long for a long
        // make Long.parseLong throw NumberFormatException rather than ParseException.
        if (value == null || !value.trim().matches("-?\\d+")) {
            throw new ParseException("Not an SDP date: " + value, 0);
        }
        return new Date(Long.parseLong(value.trim()) * 1000);
    }

    /**
     * Local time of day as HH:mm:ss, e.g. "21:05:09".
     */
    public static String formatHoursMinutesSeconds(Date date) {
        // Uses the device's default time zone; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    /**
     * A span in seconds as HH:mm:ss, e.g. 3725 gives "01:02:05". A null span counts as 0.
     */
    public static String formatHoursMinutesSecondsRelative(Long seconds) {
        long total = seconds == null ? 0 : seconds;
        // Minutes and seconds wrap at 60 but hours do not: 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, (total / 60) % 60, total % 60);
    }
}
