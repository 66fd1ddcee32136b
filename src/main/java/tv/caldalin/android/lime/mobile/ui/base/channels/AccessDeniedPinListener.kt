/*
 * Once the PIN is entered correctly, this continues selecting the channel by passing the stored
 * event to the fragment's onSelectChannel.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener

/**
 * Actions on successful pin code input.
 */
class AccessDeniedPinListener(
    private val fragment: BaseEpgPlayFragment,
    private val event: SelectedChannelEvent
) : APinListener() {

    override fun onOkPin() {
        fragment.onSelectChannel(event)
    }
}
