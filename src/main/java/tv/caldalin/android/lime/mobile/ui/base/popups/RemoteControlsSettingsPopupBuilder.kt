/*
 * Builds a full-screen, focusable popup from an inflated layout and routes taps on its three text
 * items to the listener. Choosing a box closes the window before notifying the listener. Unlink
 * notifies without closing, so the popup stays open until something else dismisses it. Cancel only
 * closes it. Each call to generatePopup inflates a fresh view and creates a new window.
 */
package tv.caldalin.android.lime.mobile.ui.base.popups

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import tv.caldalin.android.lime.mobile.R

/**
 * Remote controls settings popup builder class.
 */
class RemoteControlsSettingsPopupBuilder(val context: Context, private val mListener: IRemoteControlsItemClickListener) {

    /**
     * Remote controls settings listener.
     */
    interface IRemoteControlsItemClickListener {
        /**
         * On unlink remote controls item click listener.
         */
        fun onUnlinkItemClick()

        /**
         * On choose box item click listener.
         */
        fun onChooseBoxItemClick()
    }

    /**
     * Generate popup window.

     * @return Popup window object.
     */
    fun generatePopup(): PopupWindow {
        // With a null parent the root's own layout parameters are not applied, so the popup's
        // MATCH_PARENT sizes below decide its size.
        val inflate = LayoutInflater.from(context).inflate(R.layout.popup_remote_controls_settings, null, false) as ViewGroup

        val tvChooseBox = inflate.findViewById<View>(R.id.chooseBox) as TextView
        val tvUnlink = inflate.findViewById<View>(R.id.unlink) as TextView
        val tvCancel = inflate.findViewById<View>(R.id.cancel) as TextView

        // The last argument makes the window focusable, so it takes input while shown.
        val window = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

        tvChooseBox.setOnClickListener {
            // Dismissing first means the popup is already closed when the listener runs.
            window.dismiss()
            mListener.onChooseBoxItemClick()
        }

        tvUnlink.setOnClickListener {
            // There is no dismiss here, so the window stays visible after unlinking.
            mListener.onUnlinkItemClick()
        }

        tvCancel.setOnClickListener {
            window.dismiss()
        }

        return window
    }
}
