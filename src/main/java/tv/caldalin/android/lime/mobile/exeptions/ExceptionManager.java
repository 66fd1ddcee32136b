/*
 * Logs a warning that carries a new NotImplementedException, so the log shows the calling stack
 * trace.
 */
package tv.caldalin.android.lime.mobile.exeptions;

import android.util.Log;

public class ExceptionManager  {
    private static final String TAG = "ExceptionManager";

    public static void notImplementedinSDP(){
        Log.w(TAG, "notImplementedinSDP: ", new NotImplementedException());
    }


}
