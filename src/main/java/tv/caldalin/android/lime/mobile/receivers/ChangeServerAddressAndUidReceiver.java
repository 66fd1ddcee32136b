/*
 * Receives a broadcast carrying a new server address and uid, stores whichever of them is
 * non-empty through the settings dialog's static savers, and then sets two preference flags so
 * that data is refreshed.
 */
package tv.caldalin.android.lime.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import tv.caldalin.android.lime.mobile.ui.dialogs.SettingsChangeServerParamsDialog;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class ChangeServerAddressAndUidReceiver extends BroadcastReceiver {
    public static final String ACTION_CHANGE_SERVER_AND_UID = "action_change_server_and_uid";
    public static final String EXTRA_NEW_SERVER_ADDRESS = "extra_new_server_address";
    public static final String EXTRA_NEW_UID_ADDRESS = "extra_new_uid_address";

    @Override
    public void onReceive(Context context, Intent intent) {
        String serverAddress = intent.getStringExtra(EXTRA_NEW_SERVER_ADDRESS);
        String uidAddress = intent.getStringExtra(EXTRA_NEW_UID_ADDRESS);
        // TextUtils.isEmpty treats a missing extra (null) and an empty string alike, so an absent
        // value leaves that stored setting unchanged.
        if (!TextUtils.isEmpty(serverAddress)) {
            SettingsChangeServerParamsDialog.saveNewServerSettings(serverAddress);
        }
        if (!TextUtils.isEmpty(uidAddress)) {
            SettingsChangeServerParamsDialog.saveNewUidSettings(uidAddress);
        }
        //reload database and configuration
        PreferenceUtils.putBoolean("key_first_update", false);
        // Both flags are written even when both extras were empty, so any such broadcast asks for
        // a reload.
        PreferenceUtils.putBoolean("key_data_base_reload", true);
    }
}
