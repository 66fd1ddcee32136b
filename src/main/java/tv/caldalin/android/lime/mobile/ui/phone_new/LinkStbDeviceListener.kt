/*
 * Device-chooser callback that makes the tapped device the linked set-top box by storing its uid
 * in preferences. The tapped view is not used.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new

import android.view.View
import tv.caldalin.android.lime.mobile.ui.base.popups.DevicesPopupBuilder
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.sdp.objects.Device

/**
 * Linking a device only records its uid under the same key that unlinking clears.
 */
class LinkStbDeviceListener: DevicesPopupBuilder.IDeviceItemClickListener {
    override fun onDeviceItemClick(view: View, device: Device) {
        PreferenceUtils.putString("key_link_stb_uid", device.uid)
    }
}
