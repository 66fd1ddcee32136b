/*
 * Connects the two entries of the remote-control settings popup to MainRemoteControlsActivity.
 * Unlink waits for the activity's logout message to be confirmed, then clears the stored box uid
 * and starts a task that removes this device from its group. Choose box reopens the device popup.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new

import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.tasks.RemoveDeviceFromGroupAsyncTask
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.base.popups.RemoteControlsSettingsPopupBuilder
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

/**
 * Settings popup listener for the remote-control screen; both actions act on the given activity.
 */
class RemoteControlsSettingsListener(
    private val activity: MainRemoteControlsActivity
) : RemoteControlsSettingsPopupBuilder.IRemoteControlsItemClickListener {

    override fun onUnlinkItemClick() {
        // Unlinking goes through a confirmation message; the stored box uid is cleared only in its
        // callback.
        activity.showMessage(EMessageType.MESSAGE_LOGOUT, ABaseMessageActivity.MessageCallback {
            // forget the linked box and remove this device from its group
            PreferenceUtils.putString("key_link_stb_uid", "")
            // Runs with the application context so the task does not hold the activity.
            RemoveDeviceFromGroupAsyncTask(activity.applicationContext).execute()
        })
    }

    override fun onChooseBoxItemClick() {
        // Reopens the device chooser over the main content to pick another box.
        activity.showPopupWindow(activity.mainContent, true)
    }
}
