/*
 * A screen in the tablet content frame where the user types a code to activate the app, or hands
 * off to the host for login/register or a free trial, with help icons that open alert dialogs.
 * newInstance packs three flags into the arguments bundle, and onCreateView reads them back, binds
 * the views, picks the trial row's orientation from the app mode and wires the clicks. Activation
 * runs in lifecycleScope: it shows a progress dialog that cannot be cancelled, disables the
 * activate button and runs the voucher work on the IO dispatcher. An "ok" result restarts the app
 * through SplashActivity; any other result is shown in an alert, and each of that alert's buttons
 * re-enables activation. The action bar is hidden while the fragment is resumed and shown again
 * when it stops.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.utils.UIUtils

class MedianetCustomLoginDialog : BaseFragment(IFrame.TABLET_CONTENT) {

    lateinit var etMsReloadCode: EditText
    lateinit var ivHelpMsReloadCode: ImageView
    lateinit var btnActivate: Button
    lateinit var ivHelpActivate: ImageView
    lateinit var tvWantToTry: TextView
    lateinit var btnLoginOrRegister: Button
    lateinit var ivLoginOrRegister: ImageView
    lateinit var btnFreeTrial: Button
    lateinit var linearLayoutFreeTrial: LinearLayout
    var trialClosed: Boolean = false
    var accountClosed: Boolean = false
    var demo: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_medianet_custom_login_dialog,
            container,
            false
        )

        // If there are no arguments, all three flags stay false, and getBoolean also gives false
        // for any missing key.
        arguments?.let { arg ->
            trialClosed = arg.getBoolean(ARG_TRIAL_CLOSED)
            accountClosed = arg.getBoolean(ARG_ACCOUNT_CLOSED)
            demo = arg.getBoolean(ARG_DEMO)
        }

        etMsReloadCode = view.findViewById(R.id.etMsReloadCode)
        ivHelpMsReloadCode = view.findViewById(R.id.ivHelpMsReloadCode)
        btnActivate = view.findViewById(R.id.btnActivate)
        ivHelpActivate = view.findViewById(R.id.ivHelpActivate)
        btnLoginOrRegister = view.findViewById(R.id.btnLoginOrRegister)
        ivLoginOrRegister = view.findViewById(R.id.ivHelpLoginOrRegister)
        btnFreeTrial = view.findViewById(R.id.btnFreeTrial)
        tvWantToTry = view.findViewById(R.id.tvWantToTry)

        linearLayoutFreeTrial = view.findViewById(R.id.layoutFreeTrial)
        // Phone mode stacks the free-trial row vertically, and every other mode lays it out
        // horizontally.
        if (BaseApp.getInstance().appMode == EAppMode.PHONE_MODE) {
            linearLayoutFreeTrial.orientation = LinearLayout.VERTICAL
        } else {
            linearLayoutFreeTrial.orientation = LinearLayout.HORIZONTAL
        }

        btnActivate.setOnClickListener {
            activateAction()
        }

        btnLoginOrRegister.setOnClickListener {
            loginOrRegisterAction()
        }
        UIUtils.setButtonTextUnderline(btnLoginOrRegister)

        btnFreeTrial.setOnClickListener {
            freeTrialAction()
        }
        // GONE removes both the trial button and its prompt from the layout, so they take up no
        // space.
        if (trialClosed) {
            btnFreeTrial.visibility = View.GONE
            tvWantToTry.visibility = View.GONE
        }

        ivHelpMsReloadCode.setOnClickListener {
            val text = mContext.getString(R.string.medianet_ms_reload_code_help)
            showHelpInfo(text)
        }
        ivHelpActivate.setOnClickListener {
            val text = mContext.getString(R.string.medianet_activate_code_help)
            showHelpInfo(text)
        }
        // Only this help text passes true, so that links in it can be tapped.
        ivLoginOrRegister.setOnClickListener {
            val text = mContext.getString(R.string.medianet_login_or_register_help)
            showHelpInfo(text, true)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // A host that is not an AppCompatActivity makes this cast throw a ClassCastException.
        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.supportActionBar?.hide()
    }

    override fun onStop() {
        super.onStop()
        val appCompatActivity = activity as AppCompatActivity
        // Showing the bar again on stop pairs with hiding it in onResume.
        appCompatActivity.supportActionBar?.show()
    }

    interface ActionListeners {
        fun onLoginOrRegisterAction()
        fun onTrialAction()
    }

    /**
     * The host sets this, and while it is null the login/register and trial taps do nothing.
     */
    var actionListeners: ActionListeners? = null

    private fun activateAction() {
        // The text is read on the main thread at the moment of the tap, and an empty field is
        // passed on unchanged.
        val voucher = etMsReloadCode.text.toString()
        // The coroutine is tied to the fragment's lifecycle and is cancelled when that lifecycle
        // is destroyed.
        lifecycleScope.launch {
            val alertProgressDialog = AlertProgressDialog(mContext)
            alertProgressDialog.setCancelable(false)
            alertProgressDialog.setMessage(getString(R.string.activate))
            alertProgressDialog.show()

            // This blocks a second submit until the error alert is closed or the app restarts.
            btnActivate.isEnabled = false

            // The voucher work runs off the main thread, and its string result is used as both the
            // status and the error text.
            val resp = withContext(Dispatchers.IO, MedianetCustomLoginDialogActivateActionRespClosure1x1(voucher))
            // The screen waits one second after the result arrives, whatever that result is.
            delay(1000L)
            // Only the exact string "ok" counts as success, so "OK" or "ok " would be shown as an
            // error message.
            if (resp == "ok") {
                SplashActivity.restartApp(mContext)
            } else {
                val alertDialog = AlertDialogFragment.newInstanceOk(
                    getString(R.string.dialog_title_alert), resp, object :
                        ADialog.ABtnListener() {
                        override fun doOkClick() {
                            btnActivate.isEnabled = true
                        }

                        override fun doCancelClick() {
                            btnActivate.isEnabled = true
                        }

                        override fun doCloseClick() {
                            btnActivate.isEnabled = true
                        }
                    }
                )

                mContext.showDialog(alertDialog)
                // In the error branch, the progress dialog is dismissed only after the alert has
                // been handed to showDialog.
                alertProgressDialog.dismiss()
            }
        }
    }

    private fun loginOrRegisterAction() {
        this.actionListeners?.onLoginOrRegisterAction()
    }

    private fun freeTrialAction() {
        this.actionListeners?.onTrialAction()
    }

    private fun showHelpInfo(text: String, textLinkClickable: Boolean = false) {
        val alertDialog = AlertDialogFragment.newInstanceOk(
            getString(R.string.dialog_title_alert), text, HelpInfoButtonListener()
        ) as ADialogFragment
        if (textLinkClickable) {
            alertDialog.setTextLinkClickable(true)
        }
        mContext.showDialog(alertDialog)
    }

    companion object {
        /**
         * newInstance writes these keys and onCreateView reads them, so the two must stay the
         * same.
         */
        val TAG = "MedianetCustomLoginDialog"
        val ARG_TRIAL_CLOSED = "arg_trial_closed"
        val ARG_ACCOUNT_CLOSED = "arg_account_closed"
        val ARG_DEMO = "arg_demo"

        /**
         * Storing the flags in the fragment arguments lets them survive when the system recreates
         * the fragment.
         */
        fun newInstance(trialClosed: Boolean, accountClosed: Boolean, demo: Boolean): MedianetCustomLoginDialog {
            val fragment = MedianetCustomLoginDialog()
            val args = Bundle()
            args.putBoolean(ARG_TRIAL_CLOSED, trialClosed)
            args.putBoolean(ARG_ACCOUNT_CLOSED, accountClosed)
            args.putBoolean(ARG_DEMO, demo)
            fragment.arguments = args
            return fragment
        }
    }

}
