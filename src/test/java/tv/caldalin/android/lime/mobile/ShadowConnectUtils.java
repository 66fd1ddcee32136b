package tv.caldalin.android.lime.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.caldalin.android.smartplayer.utils.ConnectUtils;

/**
 * The test host's answer to the app's internet check. On a device, ConnectUtils.isOnline opens a socket to a
 * public DNS server; the test host has no internet and must send nothing there. Under Robolectric the device is
 * online when its emulated connectivity has a connected network (ConnectUtils.isHaveConnection), so a test can
 * take the device offline with ShadowConnectivityManager. Registered for every test in robolectric.properties.
 */
@Implements(value = ConnectUtils.class, isInAndroidSdk = false)
public class ShadowConnectUtils {

    @Implementation
    protected boolean isOnline() {
        return new ConnectUtils().isHaveConnection(RuntimeEnvironment.getApplication());
    }

    /** Answers on the main thread later, as the original's AsyncTask does. */
    @Implementation
    protected void isOnline(ConnectUtils.Callback callback) {
        boolean online = isOnline();
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(online));
    }
}
