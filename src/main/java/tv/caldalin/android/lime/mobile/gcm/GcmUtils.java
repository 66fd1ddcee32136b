/*
 * Starts RegistrationIntentService with the NEED_REGISTR extra. True fetches a token and sends it
 * if needed; false clears the stored token and deletes it.
 */
package tv.caldalin.android.lime.mobile.gcm;

import android.content.Context;
import android.content.Intent;

public class GcmUtils {

    public static void startRegistreGcmService(Context context, boolean needRegistr) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra(RegistrationIntentService.NEED_REGISTR, needRegistr);
        context.startService(intent);
    }
}
