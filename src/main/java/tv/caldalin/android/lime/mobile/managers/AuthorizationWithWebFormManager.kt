/*
 * The companion opens the form screen. The manager loads the authorize URL into that form's
 * WebView, takes the code from the redirect, and sends it to checkUser. It also renews access
 * through updateUser. Every server call uses authHost through a Retrofit service built on first
 * use. When renewal can't produce an access token, the WebView always falls back to the login
 * form.
 */
package tv.caldalin.android.lime.mobile.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.fenronix.testauthorize.MagticomService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.model.MagticomToken
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.base.BaseAuthorizationWebFormActivity

/**
 * Login through the operator's web form (OAuth 2 authorization code): shows the form, takes the
 * code from the redirect, exchanges it for tokens and opens the subscription form. The operator's pages and token
 * endpoint are reached on the server the app is set to (MetaDataManager's server URL, the key_server_url setting).
 */
class AuthorizationWithWebFormManager {

    /**
     * Same value as the redirect_uri that loadUrl sends. A redirect to it carrying ?code=... is
     * the URL that getAuthCode reads.
     */
    val resultAuthorization = REDIRECT_URI

    val deviceId: String
        get() = MetaDataManager.getInst().getUID()

    /**
     * Read once per instance, so after a server change a new manager is needed to reach the new
     * server.
     */
    private val authHost: String = MetaDataManager.getInst().serverUrl

    /**
     * Retrofit rejects a base URL whose path doesn't end in a slash, hence the added "/".
     */
    private val service: MagticomService by lazy {
        Retrofit.Builder()
            .baseUrl("$authHost/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MagticomService::class.java)
    }

    fun loadUrl(webView: WebView) {
        // The Uri builder percent-encodes the query values, so the ':' and '/' of the redirect URI
        // are sent encoded.
        val url = Uri.parse(authHost + AUTHORIZE_PATH).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .build().toString()
        webView.loadUrl(url, hashMapOf("Device-Id" to deviceId))
    }

    /**
     * Null when the URL has no code parameter. For example, a URL ending in ?code=abc gives abc,
     * already decoded.
     */
    fun getAuthCode(url: String): String? = Uri.parse(url).getQueryParameter("code")

    fun getToken(code: String, callback: Callback<MagticomToken>) {
        service.checkUser(code).enqueue(callback)
    }

    /** Renews the access token with the refresh token and posts it to the subscription form. */
    fun openSubscribesWebForm(webView: WebView, refreshToken: String?) {
        // Without a refresh token there is nothing to renew, so the user logs in again.
        if (refreshToken == null) {
            loadUrl(webView)
            return
        }
        service.updateUser(refreshToken).enqueue(object : Callback<MagticomToken> {
            override fun onResponse(call: Call<MagticomToken>, response: Response<MagticomToken>) {
                // An error response has no body. Like a token without access_token, it ends on the
                // login form.
                val accessToken = response.body()?.access_token ?: return loadUrl(webView)
                // Uri.encode keeps characters such as '+' or '&' in the token from breaking the
                // form-encoded body.
                webView.postUrl(authHost + SUBSCRIBE_PATH, "access_token=${Uri.encode(accessToken)}".toByteArray())
            }

            override fun onFailure(call: Call<MagticomToken>, t: Throwable) {
                loadUrl(webView)
            }
        })
    }

    companion object {
        private const val AUTHORIZE_PATH = "/auth/oauth/authorize"
        private const val SUBSCRIBE_PATH = "/ott"
        private const val REDIRECT_URI = "magtenticator://auth"

        /**
         * From an Activity, the result returns to that Activity's onActivityResult under
         * RESULT_AUTH_WEB_FORM. Any other context must start a new task and gets no result back.
         */
        fun showWebForm(context: Context) {
            val intent = Intent(context, BaseAuthorizationWebFormActivity::class.java)
            if (context is Activity) {
                context.startActivityForResult(intent, BaseAuthorizationWebFormActivity.RESULT_AUTH_WEB_FORM)
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

        /** A finished web login changes the account, so the app starts again from the splash (the calling screen ends). */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, context: ABaseActivity) {
            if (requestCode == BaseAuthorizationWebFormActivity.RESULT_AUTH_WEB_FORM && resultCode == Activity.RESULT_OK) {
                SplashActivity.restartAppReload(context)
            }
        }
    }
}
