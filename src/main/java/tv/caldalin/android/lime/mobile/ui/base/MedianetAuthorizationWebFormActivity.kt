/*
 * Hosts a web view that takes the user through a portal's sign-in, subscription or service pages,
 * and closes itself with a result once the flow reaches an ending page. Callers start it through
 * the companion's launch helpers, which pass flags or a URL as extras. onCreate reads those
 * extras, picks one page, and loads it either by GET or by POST with the service account number.
 * MyWebViewClient watches finished loads and schedules finishActivity, which clears cookies and
 * resets MetaDataManager before returning RESULT_OK. The caller should route its result through
 * the companion's onActivityResult, which exits the app on any cancel that back navigation did not
 * flag.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import java.net.URLEncoder
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.ui.SplashActivity

class MedianetAuthorizationWebFormActivity : ABaseMessageActivity() {
    private lateinit var webView: WebView

    companion object {
        val TAG: String = MedianetAuthorizationWebFormActivity::class.java.name
        /**
         * Every launch helper uses this as the request code, and the companion onActivityResult
         * checks it as requestCode.
         */
        const val RESULT_AUTH_WEB_FORM = 8053
        const val EXTRA_OPEN_URL = "extra_open_url"
        const val EXTRA_SUBSCRIBE_CHANNELS = "extra_subscribe_channels"
        const val EXTRA_SUBSCRIBE_TVOD = "extra_subscribe_tvod"
        const val EXTRA_SUBSCRIBE_SVOD = "extra_subscribe_svod"
        const val EXTRA_SHOW_SERVICES = "extra_show_services"
        const val EXTRA_EXTERNAL_IDS = "extra_external_ids"
        const val EXTRA_EXIT_ACTIVITY = "exit_activity"
        const val URL = "https://portal.example"
        const val URL_REDIRECT = "https://portal.example/redirect"
        const val URL_PROCESS_ORDER = "https://pay.example/quick-pay/process-order"
        const val URL_SUBSCRIBE_CHANNEL = "https://portal.example/subscribe/plans"
        const val URL_SUBSCRIBE_TVOD = "https://portal.example/view/vod"
        const val URL_SUBSCRIBE_SVOD = "https://portal.example/subscribe/plans"
        const val URL_SHOW_SERVICES = "https://portal.example/subscribe/plans"
        /**
         * postDelayed takes this value as milliseconds, so the activity closes 10000 ms (ten
         * seconds) after an ending page finishes loading.
         */
        const val TIMEOUT_SEC_BEFORE_CLOSE_ACTIVITY: Long = 10000
        // Pages that end the web flow; the activity closes shortly after one of them loads
        val URL_LIST_TO_CLOSE_WEB_VIEW: Array<String> = arrayOf(URL_REDIRECT, URL_PROCESS_ORDER)

        fun openUrl(context: ABaseActivity, url: String) {
            val i = Intent(context, MedianetAuthorizationWebFormActivity::class.java)
            i.putExtra(EXTRA_OPEN_URL, url)
            context.startActivityForResult(i, RESULT_AUTH_WEB_FORM)
        }

        fun showServices(context: ABaseActivity) {
            val i = Intent(context, MedianetAuthorizationWebFormActivity::class.java)
            i.putExtra(EXTRA_SHOW_SERVICES, true)
            context.startActivityForResult(i, RESULT_AUTH_WEB_FORM)
        }

        /**
         * With no extras, onCreate falls through to the default portal page URL.
         */
        fun showRegisterForm(context: ABaseActivity) {
            context.startActivityForResult(Intent(context, MedianetAuthorizationWebFormActivity::class.java), RESULT_AUTH_WEB_FORM)
        }

        fun showRegisterForm(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.context, MedianetAuthorizationWebFormActivity::class.java), RESULT_AUTH_WEB_FORM)
        }

        /**
         * subscriptionType is used as an extra key set to true, and onCreate maps each such key to
         * its subscription URL. externalIds travel as a String array, which matches
         * getStringArrayExtra on the receiving side.
         */
        private fun showSubscriptionForm(context: ABaseActivity, subscriptionType: String, externalIds: List<String>? = null) {
            val i = Intent(context, MedianetAuthorizationWebFormActivity::class.java)
            i.putExtra(subscriptionType, true)
            if (externalIds != null) {
                i.putExtra(EXTRA_EXTERNAL_IDS, externalIds.toTypedArray())
            }
            context.startActivityForResult(i, RESULT_AUTH_WEB_FORM)
        }

        fun showSubscriptionFormChannels(context: ABaseActivity, externalIds: List<String>? = null) {
            showSubscriptionForm(context, EXTRA_SUBSCRIBE_CHANNELS, externalIds)
        }

        fun showSubscriptionFormTVOD(context: ABaseActivity, externalIds: List<String>? = null) {
            showSubscriptionForm(context, EXTRA_SUBSCRIBE_TVOD, externalIds)
        }

        fun showSubscriptionFormSVOD(context: ABaseActivity, externalIds: List<String>? = null) {
            showSubscriptionForm(context, EXTRA_SUBSCRIBE_SVOD, externalIds)
        }

        /**
         * Only a cancelled result for this request code does anything. If the result carries
         * EXTRA_EXIT_ACTIVITY as true (set by onBackPressed), the caller simply stays; otherwise
         * the whole app exits. RESULT_OK and other request codes are ignored here.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, context: ABaseActivity) {
            if (requestCode == RESULT_AUTH_WEB_FORM && resultCode == Activity.RESULT_CANCELED) {
                if (data != null && data.extras != null && data.extras!!.getBoolean(EXTRA_EXIT_ACTIVITY)) {
                    return
                } else {
                    SplashActivity.exitApp(context)
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_auth_web_form)
        
        webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = MyWebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // serviceUrl is filled only as a side effect of the open-URL branch below, and that branch
        // yields an empty serviceType.
        var serviceUrl = ""
        var serviceAccount = ""

        // The order of checks sets the priority: channels, then TVOD, then SVOD, then an explicit
        // URL. For example, an intent with both EXTRA_SUBSCRIBE_TVOD and EXTRA_OPEN_URL opens the
        // TVOD page.
        val serviceType = if (intent.getBooleanExtra(EXTRA_SUBSCRIBE_CHANNELS, false)) {
            URL_SUBSCRIBE_CHANNEL
        } else if (intent.getBooleanExtra(EXTRA_SUBSCRIBE_TVOD, false)) {
            URL_SUBSCRIBE_TVOD
        } else if (intent.getBooleanExtra(EXTRA_SUBSCRIBE_SVOD, false)) {
            URL_SUBSCRIBE_SVOD
        } else if (intent.hasExtra(EXTRA_OPEN_URL)) {
            serviceUrl = intent.getStringExtra(EXTRA_OPEN_URL)!!
            ""
        } else {
            ""
        }
        val serviceShowServices = intent.getBooleanExtra(EXTRA_SHOW_SERVICES, false)
        val externalIds = intent.getStringArrayExtra(EXTRA_EXTERNAL_IDS)

        // Without a stored account number, serviceAccount stays empty and is posted as
        // "serviceacc=".
        val serviceAccountMeta = MetaDataManager.serviceAccount
        if (serviceAccountMeta != null && serviceAccountMeta.serviceAccountNumber != null)
            serviceAccount = serviceAccountMeta.serviceAccountNumber

        // Show-services is checked before the explicit URL, so an intent carrying both opens the
        // services page. Only when neither is set does the given URL, or else the default portal
        // page, load.
        if (serviceType.isNotEmpty()) {
            showSubscribeForm(serviceType, serviceAccount, externalIds)
        } else if (serviceShowServices) {
            showServicesForm(serviceAccount)
        } else if (serviceUrl.isEmpty()) {
            showWebForm()
        } else {
            showWebForm(serviceUrl)
        }
    }

    private fun showWebForm() {
        Log.i(TAG, URL)
        webView.loadUrl(URL)
    }

    private fun showWebForm(serviceUrl: String) {
        Log.i(TAG, serviceUrl)
        val uri =
                Uri.Builder().scheme("https").encodedAuthority(serviceUrl).toString()

        webView.loadUrl(uri)
    }

    /**
     * The body is form-encoded: it always holds the account, plus a "plans" field when ids are
     * present. For example, account "42" with ids ["a","b"] gives "serviceacc=42&plans=a%2Cb",
     * because the comma is encoded too.
     */
    private fun showSubscribeForm(subscriptionUrl: String, serviceAccount: String, externalIds: Array<String>?) {
        val postParams = ArrayList<String>()
        postParams.add("serviceacc" + "=" + URLEncoder.encode(serviceAccount, "UTF-8"))

        if (externalIds != null && externalIds.isNotEmpty()) {
            postParams.add("plans" + "=" + URLEncoder.encode(externalIds.joinToString(","), "UTF-8"))
            val postData = TextUtils.join("&", postParams)

            Log.i(TAG, "url: $subscriptionUrl, postData: $postData")

            webView.postUrl(subscriptionUrl, postData.toByteArray())
        } else {
            val postData = TextUtils.join("&", postParams)

            Log.i(TAG, "url: $subscriptionUrl, postData: $postData")

            webView.postUrl(subscriptionUrl, postData.toByteArray())
        }
    }

    private fun showServicesForm(serviceAccount: String) {
        val postParams = ArrayList<String>()
        postParams.add("serviceacc" + "=" + URLEncoder.encode(serviceAccount, "UTF-8"))

        val postData = TextUtils.join("&", postParams)

        Log.i(TAG, "url: $URL_SHOW_SERVICES, postData: $postData")

        webView.postUrl(URL_SHOW_SERVICES, postData.toByteArray())
    }

    private fun finishActivity(resultOk: Boolean = true) {
        // Cookies are removed before the result is set, so the next launch of the web form starts
        // without this session's cookies.
        clearCache()
        if (resultOk) {
            MetaDataManager.resetDataManager()
            setResult(Activity.RESULT_OK, Intent())
        } else {
            setResult(Activity.RESULT_CANCELED, Intent())
        }
        finish()
    }

    private fun clearCache() {
        CookieManager.getInstance().removeAllCookie()
    }

    override fun setVisibilityMainProgress(visibility: Int) {}

    override fun startDeleteNotificationService(notificationId: Long) {}

    /**
     * Pressing back on the portal start page, or when the web view has no history, cancels with
     * EXTRA_EXIT_ACTIVITY set. The caller's onActivityResult then returns instead of exiting the
     * app. Otherwise back steps through the web history.
     */
    override fun onBackPressed() {
        if (webView.url == URL || !webView.canGoBack()) {
            val i = Intent()
            i.putExtra(EXTRA_EXIT_ACTIVITY, true)

            setResult(Activity.RESULT_CANCELED, i)
            finish()
        } else {
            webView.goBack()
        }
    }

    private inner class MyWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            Log.i(TAG, "onPageFinished: $url")

            for (it in URL_LIST_TO_CLOSE_WEB_VIEW) {
                if (url!!.startsWith(it)) {
                    // Handler() binds to the looper of the calling thread, here the one delivering
                    // WebView callbacks, so finishActivity runs on that thread after the delay.
                    Handler().postDelayed({
                        finishActivity()
                    }, TIMEOUT_SEC_BEFORE_CLOSE_ACTIVITY)
                    break
                }
            }
        }
    }
}
