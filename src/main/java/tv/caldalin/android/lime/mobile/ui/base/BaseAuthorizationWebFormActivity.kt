/*
 * Hosts a WebView that runs a web-form login and intercepts every navigation. When a URL carries
 * the manager's result marker, the code from it is exchanged for tokens. For OSS users the view
 * then moves to a subscription form; otherwise `tryBindUser` authorizes with the access token on a
 * worker thread. Every other URL is reloaded with a Device-Id header. The activity ends through
 * `finishActivity`, which clears cookies and returns `RESULT_OK` or `RESULT_CANCELED`.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager
import tv.caldalin.android.lime.mobile.model.MagticomToken
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

/**
 * Activity that authorizes the user through a web form
 */
class BaseAuthorizationWebFormActivity : ABaseMessageActivity() {
    /**
     * Supplies the start URL, the result marker, code parsing, the token request and the device id
     * used throughout this activity.
     */
    private val authorizationManager = AuthorizationWithWebFormManager()

    companion object {
        val RESULT_AUTH_WEB_FORM = 7053
    }

    internal val TAG = "AuthWebFormActivity"

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_auth_web_form)

        webView = findViewById(R.id.webView)
        webView.webViewClient = MyWebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // The client is attached before loading, so redirects from the first page already pass
        // through `authWebForm`.
        authorizationManager.loadUrl(webView)
    }

    override fun setVisibilityMainProgress(gravityProgress: Int) {
        // do nothing
    }

    override fun startDeleteNotificationService(notificationId: Long) {
        // do nothing
    }

    /**
     * Cookies are cleared on both outcomes so the next login starts without a web session. Success
     * also resets `MetaDataManager` before reporting `RESULT_OK`.
     */
    private fun finishActivity(isResultOk: Boolean = true) {
        clearCache()
        if (isResultOk) {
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


    /**
     * Both overloads send the URL to `authWebForm` and return true, so the WebView never navigates
     * on its own; every page load comes from `authWebForm`.
     */
    private inner class MyWebViewClient : WebViewClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val url = request.url.toString()
                authWebForm(view, url)
            }
            return true
        }


        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            authWebForm(view, url)

            return true
        }

        private fun authWebForm(view: WebView, url: String) {
            Log.i(TAG, url)

            // A result URL without a parsable code returns silently, leaving the current page
            // shown and loading nothing.
            if (url.contains(authorizationManager.resultAuthorization)) {
                val code = authorizationManager.getAuthCode(url) ?: return

                authorizationManager.getToken(code, object : Callback<MagticomToken> {
                    override fun onResponse(call: Call<MagticomToken>, response: Response<MagticomToken?>?) {

                        // A null response or body gives null tokens; only whether each token
                        // arrived is logged.
                        val accessToken = response?.body()?.access_token
                        val refreshToken = response?.body()?.refresh_token


                        Log.i(TAG, "accessToken received=${accessToken != null}\nrefreshToken received=${refreshToken != null}")

                        // OSS users skip binding and stay in the activity while the WebView opens
                        // the subscription form with the refresh token.
                        if (MetaDataManager.isOssUser) {
                            authorizationManager.openSubscribesWebForm(webView, refreshToken)
                        } else {
                            tryBindUser(accessToken, refreshToken)
                        }

                    }

                    override fun onFailure(call: Call<MagticomToken>, t: Throwable?) {
                        Log.i(TAG, "getToken failure")
                        // Closing the message triggers back handling, which leaves the outcome to
                        // `onBackPressed`.
                        showMessage(EMessageType.MESSAGE_WITH_TEXT, t?.message, object: MessageCallback {
                            override fun onMessageClose() {
                                onBackPressed()
                            }
                        })
                    }

                })
            } else {
                // Reloading by hand is what attaches the Device-Id header, and since the override
                // returned true this is the only load of that URL.
                val extraHeaders = HashMap<String, String>()
                extraHeaders["Device-Id"] = authorizationManager.deviceId
                view.loadUrl(url, extraHeaders)
            }
        }

        /**
         * Runs on a worker thread and posts UI work back through handleResult; when the account is
         * missing the activity closes as cancelled, and a non-OSS account closes it as successful.
         */
        internal fun tryBindUser(accessToken: String?, refreshToken: String?) {
            BaseApp.getThreadPoolScheduler().execute {
                try {
                    // A null access token makes `!!` throw here, which lands in the catch and ends
                    // as a cancelled result after the message.
                    val serviceAccount = MetaDataManager.authorizeLogicWithToken(accessToken!!)
                    // A null account counts as not OSS.
                    val isOssBind = serviceAccount != null && serviceAccount.isOss
                    if (isOssBind) {
                        // The refresh token and flag are stored in preferences so they outlive
                        // this activity.
                        PreferenceUtils.putString("key_refresh_token", refreshToken)
                        PreferenceUtils.putBoolean("key_open_subscribe_web_from", true)

                        BaseApp.getThreadPoolScheduler().handleResult(Runnable { finishActivity() })
                    } else {
                        BaseApp.getThreadPoolScheduler().handleResult(Runnable { finishActivity(isResultOk = serviceAccount != null) })
                    }
                } catch (e: Throwable) {

                    // The message is captured before posting because the runnable shows it later,
                    // on the result thread.
                    val msg = e.message
                    Log.i(TAG, "BindUser error: " + msg)

                    // Any failure, including the null-token case, shows its text and then closes
                    // the activity as cancelled.
                    BaseApp.getThreadPoolScheduler().handleResult(Runnable {
                        showMessage(EMessageType.MESSAGE_WITH_TEXT, msg) {
                            finishActivity(isResultOk = false)
                        }
                    })
                }

            }
        }
    }
}
