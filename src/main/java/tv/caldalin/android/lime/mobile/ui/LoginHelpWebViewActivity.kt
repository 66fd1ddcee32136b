/*
 * Shows a help page in a WebView with JavaScript enabled. It loads the address from the "url"
 * extra and labels a close button from the "close_text" extra.
 */
package tv.caldalin.android.lime.mobile.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import tv.caldalin.android.lime.mobile.R

class LoginHelpWebViewActivity : AppCompatActivity() {

  private lateinit var webView: WebView
  private lateinit var btnClose: Button

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_login_help_web_view)

    webView = findViewById(R.id.webView)
    webView.settings.javaScriptEnabled = true
    webView.settings.javaScriptCanOpenWindowsAutomatically = true

    val closeText = intent.getStringExtra("close_text")
    btnClose = findViewById(R.id.btnClose)
    btnClose.text = closeText
    // Closing goes through onBackPressed, which finishes this activity.
    btnClose.setOnClickListener { onBackPressed() }

    val url = intent.getStringExtra("url")

    // A plain WebViewClient keeps link navigation inside this WebView. The !! makes loadUrl fail
    // with NullPointerException when the "url" extra is missing.
    webView.webViewClient = WebViewClient()
    webView.loadUrl(url!!)
  }
}
