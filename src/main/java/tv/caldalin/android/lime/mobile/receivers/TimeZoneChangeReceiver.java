/*
 * On a time-zone broadcast, clears the first-update preference flag, the same flag cleared after a
 * server change or a purchase restore.
 */
package tv.caldalin.android.lime.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class TimeZoneChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceUtils.putBoolean("key_first_update", false);
    }
}
