/*
 * Handles an instance ID token refresh by discarding the cached registration state and starting
 * registration again.
 */
package tv.caldalin.android.lime.mobile.gcm;

import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Log.v("GcmInstanceIDListenerService", "GcmInstanceIDListenerService: onTokenRefresh");
        // Clearing the token and the sent flag first makes RegistrationIntentService fetch a new
        // token and send it, instead of reusing the cached one.
        PreferenceUtils.putString("gcm_token", getString(R.string.empty_str));
        PreferenceUtils.putBoolean("sentTokenToServer", false);
        GcmUtils.startRegistreGcmService(this, true);
    }
}
