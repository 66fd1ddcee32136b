/*
 * Closing a message and confirming it both simulate a click on the activity's home button, so
 * either outcome follows the same path back to the home screen.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.view.View

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity

/** Actions when closing a message: returns to the home screen. */
class ReceiverMessageCallback(
    private val fragment: BaseEpgPlayFragment
) : ABaseMessageActivity.MessageOkCallback {

    override fun onMessageClose() {
        fragment.activity!!.findViewById<View>(R.id.homeBtn)
            .callOnClick()
    }

    override fun onMessageOk() {
        fragment.activity!!.findViewById<View>(R.id.homeBtn)
            .callOnClick()
    }
}
