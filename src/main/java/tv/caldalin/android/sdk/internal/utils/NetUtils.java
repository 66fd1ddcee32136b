/*
 * Times a network call passed as a callback and logs its start and end wall-clock times and
 * elapsed time. Each elapsed time is also added to a static running total, which printOverAllTime
 * logs and then resets to zero. An exception from the callback is swallowed, and null is returned.
 */
package tv.caldalin.android.sdk.internal.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NetUtils {

	public static String TAG = "NetUtils";
	
	public interface ResultCallback {
		public Object run() throws Exception;
	}

	static long overallTime = 0;
	
	public static <T> T benchmarkNet(String languageTitle, ResultCallback result) {
		
		long t1 = System.currentTimeMillis();
		
		String languageTitle2 = "";
		if (languageTitle != null) {
			languageTitle2 = languageTitle + ": ";
		}

		T v = null;
		
		try {
			// The cast is unchecked because of erasure, so a wrong type only fails where the
			// caller assigns the result.
			v = (T) result.run();
		} catch (Exception e) {
		}
		
		long t2 = System.currentTimeMillis();
		
		long elapsed = t2 - t1;
		overallTime += elapsed;
		// Splits the milliseconds into seconds before the dot and the remainder after it.
		String elapsedStr = "" + (elapsed / 1000) + "." + (elapsed % 1000);
		Log.d(TAG, languageTitle2 + "(start,end): (" + new SimpleDateFormat("HH:mm:ss").format(new Date(t1)) + ", "
				+ new SimpleDateFormat("HH:mm:ss").format(new Date(t2)) + "), " + "elapsed: " + elapsedStr);
		
		return v;
	}
	
	public static void printOverAllTime() {
		String overallTimeStr = "" + (overallTime / 1000) + "." + (overallTime % 1000);
		Log.d(TAG, "TOTAL elapsed: " + overallTimeStr);
		
		overallTime = 0;
	}

}
