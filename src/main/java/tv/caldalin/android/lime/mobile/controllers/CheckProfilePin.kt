/*
 * Decides whether the current profile may subscribe, unsubscribe or purchase, using a rights level
 * read from DataCache, and reports the outcome through CheckProfilePinCallbacks. Level 0 shows a
 * refusal dialog, 1 asks for a PIN, and 2 allows the operation at once.
 */
package tv.caldalin.android.lime.mobile.controllers

import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment

class CheckProfilePin(val context: ABaseActivity, val operation: OpType) {

    enum class OpType {
        Subscribe,
        Unsubscribe,
        Purchase
    }

    fun checkPin(callbacks: CheckProfilePinCallbacks) {
        val curProfile = DataCache.getInst().curProfile
        var pinType = curProfile.servicesPurchaseRights
        // pinType starts as servicesPurchaseRights and only Purchase switches it to
        // vodPurchaseRights, so subscribe and unsubscribe share the services level.
        val title = when (operation) {
            OpType.Subscribe -> "Subscribe"
            OpType.Unsubscribe -> "Unsubsribe"
            OpType.Purchase -> {
                pinType = curProfile.vodPurchaseRights
                "Purchase"
            }
        }

        // A level other than 0, 1 or 2 shows nothing and calls neither callback.
        when (pinType) {
            0 -> {
                val dialog = AlertDialogFragment.newInstanceOk(title, "Operation is not allowed for this profile",
                    object : ADialog.ABtnListener() {
                        // onOperationNotAllowed fires only when the user presses OK on the dialog,
                        // not when the dialog is shown.
                        override fun doOkClick() {
                            callbacks.onOperationNotAllowed()
                        }
                }
                )
                context.showDialog(dialog)
            }

            1 -> {
                context.showMessageWithInputData(
                    EMessageType.MESSAGE_PIN_DIALOG,
                    object : APinListener() {
                        // onOperationAllowed is reached here only through onOkPin; this listener
                        // makes no callback for any other PIN outcome.
                        override fun onOkPin() {
                            callbacks.onOperationAllowed()
                        }
                    }
                )
            }

            2 -> {
                callbacks.onOperationAllowed()
            }
        }
    }

    interface CheckProfilePinCallbacks {
        fun onOperationNotAllowed()
        fun onOperationAllowed()
    }

}
