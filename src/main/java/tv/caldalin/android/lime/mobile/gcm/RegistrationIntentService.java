/*
 * Keeps the push token and the backend in step through two preferences shared with
 * GcmInstanceIDListenerService: the cached "gcm_token" and the "sentTokenToServer" flag. When
 * NEED_REGISTR is true, it obtains a token if none is cached, then sends it unless the flag says
 * it was already sent. When it is false, it clears both preferences and deletes the token from
 * InstanceID.
 */
package tv.caldalin.android.lime.mobile.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.SdpException;

public class RegistrationIntentService extends IntentService {

    public static final String TAG = RegistrationIntentService.class.getSimpleName();
    public static final String NEED_REGISTR = "need_registr";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "RegistrationIntentService: onHandleIntent");
        InstanceID instanceID = InstanceID.getInstance(this);
        // A missing extra defaults to false, which takes the unregister branch.
        boolean needRegistr = intent.getBooleanExtra(NEED_REGISTR, false);

        if (needRegistr) {
            try {
                String token =
                        PreferenceUtils.getString("gcm_token", getString(R.string.empty_str));
                if (TextUtils.isEmpty(token)) {
                    // A newly fetched token resets the sent flag, so the new token reaches the
                    // server even if an older token had already been sent.
                    token = instanceID.getToken(getString(R.string.google_app_id), "GCM");
                    PreferenceUtils.putString("gcm_token", token);
                    PreferenceUtils.putBoolean("sentTokenToServer", false);
                }

                boolean sendTokenToServer =
                        PreferenceUtils.getBoolean("sentTokenToServer", false);
                // The sent flag is set once the backend has the token, so a later run does not
                // send it again.
                if (!sendTokenToServer) {
                    sendRegistrationToServer(token);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The preferences are cleared before deleteToken runs, so they are reset even if
            // deleting fails with an IOException.
            PreferenceUtils.putString("gcm_token", getString(R.string.empty_str));
            PreferenceUtils.putBoolean("sentTokenToServer", false);
            try {
                instanceID.deleteToken(getString(R.string.google_app_id), "GCM");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendRegistrationToServer(String token) {
        try {
            // The flag is set only when updateGcmRegId returns true. A false result or an
            // SdpException leaves it false, so the next registration run retries the send.
            if (MetaDataManager.Companion.getFactoryDAO().getMessageDAO().updateGcmRegId(token)) {
                PreferenceUtils.putBoolean("sentTokenToServer", true);
            }
        } catch (SdpException e) {
            e.printStackTrace();
        }
    }
}
