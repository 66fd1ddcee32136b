/*
 * Shows a cancelable login dialog and starts a login task with the entered credentials. After the
 * activity is created, initViews wires the views once, guarded by a companion flag that every
 * instance shares; newInstance returns null while that flag is set. The flag is cleared by a tap
 * on the root view, by the login or demo action, and in onDestroyView. Logging in runs
 * LoginTaskImpl, which hides the form while the task runs and then either dismisses the dialog or
 * shows the form again. The demo, trial and account flags must be set before the views are
 * initialized, because initViews reads them only once.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.ctrlplusz.anytextview.AnyTextView

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.EResp
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity
import tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs.BaseDialogFragment
import tv.caldalin.android.lime.mobile.utils.DpPxUtils
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.smartplayer.enums.EAppVariant

class TringLoginDialogFragment : BaseDialogFragment() {

    private lateinit var loginView: View
    private lateinit var blockViews: View
    private lateinit var btnSignUp: Button
    private lateinit var btnDialogDemo: Button
    /**
     * These three flags are read only inside initViews, so changing them after the views are wired
     * has no visible effect.
     */
    private var demoMode: Boolean = false
    private var trialClosed: Boolean = false
    private lateinit var tvDialogTitle: TextView
    private lateinit var tvGoToSite: AnyTextView

    private var accountClosed: Boolean = false
    private lateinit var etLogin: EditText
    private lateinit var etPassword: EditText
    lateinit var relativeLayout: RelativeLayout
    /**
     * While this is null, the login and demo actions do nothing at all.
     */
    private var mRespListener: LoginTask.IResponseListener? = null

    init {
        setStyle(STYLE_NORMAL, R.style.LoginDialog)
        isCancelable = true
    }

    override fun onCreateCustomView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.tring_dialog_fragment_login, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // getView() is non-null only once a view has been created, so !! throws if
        // onCreateCustomView produced none.
        val view = view!!
        initViews(view)
    }

    override fun hideLoadingBlock() {
        super.hideLoadingBlock()
        relativeLayout.visibility = View.VISIBLE
    }

    override fun showLoadingBlock() {
        super.showLoadingBlock()
        // GONE rather than INVISIBLE, so the form takes up no space while the loading block is
        // shown.
        relativeLayout.visibility = View.GONE
    }

    override fun initViews(view: View) {
        // The flag lives in the companion, so a second instance skips wiring its views until some
        // instance resets the flag.
        if (!initDialogLogin) {
            initDialogLogin = true
            if (isCancelable) {
                // This handles only clicks on the root view that no child view consumes, and it
                // clears the flag so newInstance can create a dialog again.
                view.setOnClickListener {
                    initDialogLogin = false
                    dismiss()
                }
            }
            relativeLayout = view.findViewById(R.id.relativeLayout)
            val layoutParams = relativeLayout.layoutParams
            // In tablet mode the panel is fixed at 600dp, converted to pixels; on other devices it
            // wraps its content.
            layoutParams.width = if (BaseApp.getInstance().appMode === EAppMode.TABLET_MODE)
                DpPxUtils.convertDpToPixel(600f, context).toInt()
            else
                ViewGroup.LayoutParams.WRAP_CONTENT
            relativeLayout.layoutParams = layoutParams

            loginView = view.findViewById(R.id.parentRoot)
            blockViews = view.findViewById(R.id.blockViews)
            tvDialogTitle = view.findViewById(R.id.tvDialogTitle)
            tvGoToSite = view.findViewById(R.id.tvGoToSite)

            val titleText = getString(R.string.dialog_title_login)
            tvDialogTitle.text = titleText
            var authHelpUrl = PreferenceUtils.getLoginHelpUrl()
            authHelpUrl = authHelpUrl.replace("https://", "")
            tvGoToSite.text = getString(R.string.tring_go_to_site, authHelpUrl)
            tvGoToSite.setOnClickListener { signUpAction() }
            etLogin = view.findViewById(R.id.etLogin)
            etPassword = view.findViewById(R.id.etPassword)
            etPassword.imeOptions = EditorInfo.IME_ACTION_DONE
            // The Done key logs in and returns true to consume the event; any other action returns
            // false so the default handling still runs.
            etPassword.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginAction()
                    return@setOnEditorActionListener true
                }
                false
            }
            setOnClickListener(view.findViewById<Button>(R.id.btnDialogLogin)) { loginAction() }

            btnDialogDemo = view.findViewById(R.id.btnDialogDemo)
            btnSignUp = view.findViewById(R.id.btnSignUp)
            btnSignUp.setOnClickListener { signUpAction() }

            // The demo button appears only in demo mode, and in that mode focusing the login field
            // forces the soft keyboard to show.
            if (demoMode) {
                btnDialogDemo.visibility = View.VISIBLE
                etLogin.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                    }
                }
                setOnClickListener(btnDialogDemo) { demoAction() }
            } else {
                btnDialogDemo.visibility = View.GONE
            }

            // Both closed states hide the demo button and replace the title; accountClosed is
            // checked last, so its title wins when both flags are set.
            if (trialClosed) {
                btnDialogDemo.visibility = View.GONE
                tvDialogTitle.text = getString(R.string.trial_closed_title)
            }

            if (accountClosed) {
                btnDialogDemo.visibility = View.GONE
                tvDialogTitle.text = getString(R.string.account_closed_title)
            }
        }
    }

    /**
     * Clears the shared flag, records that the user is not a demo user, and runs the task with the
     * login text first and the password text second.
     */
    private fun loginAction() {
        if (mRespListener != null) {
            initDialogLogin = false
            hideKeyboardByDialog()
            PreferenceUtils.putBoolean("key_demo_user", false)
            LoginTaskImpl(context, mRespListener).execute(etLogin.text.toString(), etPassword.text.toString())
        }
    }

    private fun signUpAction() {
        // The page opens only in the TRING variant; in any other variant the tap does nothing.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.TRING) {
            val intent = Intent(Intent.ACTION_VIEW)
            var authHelpUrl = PreferenceUtils.getLoginHelpUrl()
            // Adds the scheme only when it is missing, so a stored value that already has it is
            // used unchanged.
            if (!authHelpUrl.startsWith("https://"))
                authHelpUrl = "https://$authHelpUrl"
            intent.data = Uri.parse(authHelpUrl)
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A request code that matches the Medianet web form is forwarded along with the host
        // activity; every other result, and every host that is not an ABaseActivity, gets the
        // default handling.
        if (mContext is ABaseActivity) {
            // Intercept for Medianet Authorization
            if (requestCode == MedianetAuthorizationWebFormActivity.RESULT_AUTH_WEB_FORM)
                MedianetAuthorizationWebFormActivity.onActivityResult(requestCode, resultCode, data,
                        mContext as ABaseActivity)
            else
                super.onActivityResult(requestCode, resultCode, data)
        }
        else
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Marks the user as a demo user and reports success straight to the listener, without running
     * a login task.
     */
    private fun demoAction() {
        if (mRespListener != null) {
            initDialogLogin = false
            hideKeyboardByDialog()
            PreferenceUtils.putBoolean("key_demo_user", true)
            mRespListener!!.onLoginCorrect()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the shared flag so a new dialog can be created once this view is gone.
        initDialogLogin = false
    }

    fun setRespListener(respListener: LoginTask.IResponseListener?) {
        this.mRespListener = respListener
    }

    fun setDemoMode(demoMode: Boolean) {
        this.demoMode = demoMode
    }

    fun setTrialClosed(trialClosed: Boolean) {
        this.trialClosed = trialClosed
    }

    fun setAccountClosed(isClosed: Boolean) {
        accountClosed = isClosed
    }

    companion object {
        /**
         * The flag is shared by every instance in the process and is set only when initViews first
         * runs.
         */
        private var initDialogLogin: Boolean = false

        /**
         * Returns null while another instance's views are wired and the flag is still set, so
         * callers must handle null; the three flags default to false.
         */
        fun newInstance(respListener: LoginTask.IResponseListener?,
                        demoMode: Boolean = false,
                        trialClosed: Boolean = false,
                        accountClosed: Boolean = false): TringLoginDialogFragment? {

            if (!initDialogLogin) {
                val sTringLoginDialogFragment = TringLoginDialogFragment()
                sTringLoginDialogFragment.setRespListener(respListener)
                sTringLoginDialogFragment.setDemoMode(demoMode)
                sTringLoginDialogFragment.setTrialClosed(trialClosed)
                sTringLoginDialogFragment.setAccountClosed(accountClosed)
                return sTringLoginDialogFragment
            }
            return null
        }
    }

    /**
     * This is an inner class so that it can reach the fragment's isAdded, dialog and loading-block
     * methods.
     */
    inner class LoginTaskImpl(context: Context?, listener: LoginTask.IResponseListener?) : LoginTask(context, listener) {

        override fun onPreExecute(contextArg: Context) {
            super.onPreExecute(contextArg)
            // Skips UI changes when the task starts after the fragment has been detached.
            if (isAdded) {
                showLoadingBlock()
            }
        }

        override fun onPostExecute(contextArg: Context, eResp: EResp) {
            super.onPostExecute(contextArg, eResp)
            // Guards against touching the dialog after the fragment is detached, since the task
            // can finish after that.
            if (isAdded) {
                // A response code of 4 dismisses the dialog, and !! throws if it is null; any
                // other code shows the form again so the user can retry.
                if (4 == eResp.resp) {
                    dialog!!.dismiss()
                } else
                    hideLoadingBlock()
            }
        }
    }

}
