/*
 * Formats epoch milliseconds as readable timestamps for logging, checks whether any window of an
 * ExoPlayer timeline is live, and converts boxed integer lists to primitive arrays.
 */
package tv.caldalin.smlexoplayer.util;

import com.google.android.exoplayer2.Timeline;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Utility methods for the player.
 */
public final class PlayerUtil {
  /**
   * One shared formatter for absTimeToString, giving millisecond precision and a numeric zone
   * offset in the default time zone.
   */
  private static SimpleDateFormat absoluteTimestampFormat = new SimpleDateFormat(
          "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

  /** Returns whether the provided {@code timeline} has at least one live {@link Timeline.Window}. */
  public static boolean isLive(Timeline timeline, Timeline.Window window) {
    for (int i = 0; i < timeline.getWindowCount(); i++) {
      // getWindow overwrites the caller's window, so afterwards it holds the last window checked;
      // an empty timeline returns false.
      if (timeline.getWindow(i, window).isLive()) {
        return true;
      }
    }
    return false;
  }

  public static int[] toArray(List<Integer> list) {
    int size = list.size();
    int[] array = new int[size];
    for (int i = 0; i < size; i++) {
      // Auto-unboxing throws NullPointerException on a null element.
      array[i] = list.get(i);
    }
    return array;
  }

  public static String printAbsTime(long time) {
    // Output is the raw millisecond value followed by its formatted timestamp in parentheses.
    return time + "(" + absTimeToString(time) + ")";
  }

  public static String absTimeToString(long time) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    SimpleDateFormat sdf = absoluteTimestampFormat;
    return sdf.format(cal.getTime());
  }
}
