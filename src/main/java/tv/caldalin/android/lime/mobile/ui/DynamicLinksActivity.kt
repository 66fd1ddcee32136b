/*
 * Resolves a Firebase Dynamic Link from the launching intent, publishes any link it finds as a
 * LiveEvent on LiveEvents.eventDeepLink, and then hands off to SplashActivity. onCreate starts the
 * lookup. On success, the link (if there is one) is posted and the activity moves on at once. On
 * failure, an alert is shown and the activity moves on only after the user taps OK.
 */
package tv.caldalin.android.lime.mobile.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.event.LiveEvent
import tv.caldalin.android.lime.mobile.event.LiveEvents
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.smartplayer.activity.ContentSizeActionBarActivity

class DynamicLinksActivity : ABaseActivity() {

  companion object {
    val TAG: String = javaClass.simpleName
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The layout id is stored in the base-class field before super.onCreate is called.
    mIdResXmlActivity = R.layout.activity_dynamic_links
    super.onCreate(savedInstanceState)

    getDynamicLinks()
  }

  private fun getDynamicLinks() {
    // Both listeners are registered with this activity, so Firebase detaches them when the
    // activity stops.
    FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
              // Get deep link from result (may be null if no link is found)
              var deepLink: Uri?

              if (pendingDynamicLinkData != null) {
                // When there is no pending link nothing is posted, and the app opens as usual.
                deepLink = pendingDynamicLinkData.link
                Log.d(TAG, "Dynamic Link: $deepLink")
                val linkEvent = LiveEvent(deepLink)
                LiveEvents.eventDeepLink.postValue(linkEvent)
              }
              // This runs for both the found and the not-found case, so a normal launch also
              // reaches the splash screen.
              startSplashScreenActivityAndExit()
            }
            .addOnFailureListener(this) { e ->
              Log.w(ContentSizeActionBarActivity.TAG, "getDynamicLink:onFailure", e)
              // The user has to confirm the error before the app continues. Until OK is clicked,
              // the splash screen is not started.
              showDialog(
                AlertDialogFragment.newInstanceOk(
                  getString(R.string.dialog_title_alert),
                  "Error: ${e.message}",
                  object : ADialog.ABtnListener() {
                    override fun doOkClick() {
                      super.doOkClick()
                      startSplashScreenActivityAndExit()
                    }
                  }
                )
              )
            }
  }

  internal fun startSplashScreenActivityAndExit() {
    val intent = Intent(this, SplashActivity::class.java)
    // Finishing right after starting SplashActivity keeps this routing screen out of the back
    // stack, and the flag suppresses the transition animation.
    intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
    startActivity(intent)
    finish()
  }

  override fun setVisibilityMainProgress(visibility: Int) {
    // implementation is not required
  }

  override fun startDeleteNotificationService(notificationId: Long) {
    // implementation is not required
  }
}
