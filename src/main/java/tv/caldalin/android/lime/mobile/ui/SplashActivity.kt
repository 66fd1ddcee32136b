/*
 * Splash screen built on SplashOverallActivity, with static helpers that build its launch intents
 * and restart or exit the app. Those helpers reset the "key_first_update" preference and stop the
 * program-info service or media-position updates before relaunching or finishing. onCreate
 * prepares notifications ahead of the base setup, and for the LIME variant with a Russian language
 * it switches to English and restarts. The activity also logs how long it was visible and handles
 * login and reload events from the Otto bus.
 */
package tv.caldalin.android.lime.mobile.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.squareup.otto.Subscribe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.event.LoginEvent
import tv.caldalin.android.lime.mobile.event.ReloadAppEvent
import tv.caldalin.android.lime.mobile.managers.FirebaseNotificationManager
import tv.caldalin.android.lime.mobile.services.MediaPositionsService
import tv.caldalin.android.lime.mobile.services.UpdateCurrentProgramInfoOfChannelsService
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.fragments.SplashFragment
import tv.caldalin.android.lime.mobile.ui.overall.SplashOverallActivity
import tv.caldalin.android.lime.mobile.ui.overall.fragments.SplashOverallFragment
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.smartplayer.enums.EAppVariant

class SplashActivity : SplashOverallActivity() {

  companion object {
    fun buildIntent(context: Context): Intent {
      return SplashOverallActivity.buildIntent(context, SplashActivity::class.java)
    }

    /**
     * This is the same intent as buildIntent(context), with the notification channel id and item
     * id attached as extras.
     */
    fun buildIntent(context: Context, channelId: Long, notificationId: Long): Intent {
      val intent = SplashOverallActivity.buildIntent(context, SplashActivity::class.java)
      intent.putExtra("extra_notification_channel_id", channelId)
      intent.putExtra("extra_notification_item_id", notificationId)
      return intent
    }

    fun restartAppReload(context: ABaseActivity) {
      PreferenceUtils.putBoolean("key_first_update", false)
      context.stopService(Intent(context, UpdateCurrentProgramInfoOfChannelsService::class.java))
      restartApp(context)
    }

    /**
     * Unlike the restart helpers, this ends the whole task with finishAndRemoveTask and starts
     * nothing new.
     */
    fun exitApp(context: ABaseActivity) {
      PreferenceUtils.putBoolean("key_first_update", false)
      context.stopService(Intent(context, UpdateCurrentProgramInfoOfChannelsService::class.java))
      MediaPositionsService.stopUpdates()
      context.clearFragments()
      context.finishAndRemoveTask()
    }

    /**
     * Works from any Context. A context that is not an AppCompatActivity gets
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from outside an
     * activity. The caller is not finished here.
     */
    fun restartAppReload(context: Context) {
      PreferenceUtils.putBoolean("key_first_update", false)
      MediaPositionsService.stopUpdates()
      context.stopService(Intent(context, UpdateCurrentProgramInfoOfChannelsService::class.java))
      val intent = buildIntent(context)
      if (context !is AppCompatActivity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    }


    /**
     * Finishes the calling activity before starting a fresh splash, and leaves the preference and
     * the program-info service untouched.
     */
    fun restartApp(context: ABaseActivity) {
      MediaPositionsService.stopUpdates()
      context.clearFragments()
      context.finish()
      context.startActivity(buildIntent(context))

    }
  }

  val TAG = "SplashActivity"

  /**
   * Holds the onStart timestamp while the activity is started, then is overwritten in onStop with
   * the elapsed time.
   */
  var activityLifeTimeMs = 0L

  /**
   * Set in init so the layout id is already in place when onCreate reaches the base class.
   */
  init {
    mIdResXmlActivity = R.layout.activity_splash
  }

  override fun onCreate(savedInstanceState: Bundle?) {

    changeOrientationAndUpdateAppMode()

    // Every splash launch resets the without-Wi-Fi preference to false.
    PreferenceUtils.putBoolean("KEY_APP_USE_WITHOUT_WIFI", false)

    // The notification channel is configured and the launching intent's notification is handled
    // before super.onCreate runs.
    FirebaseNotificationManager.getInstance().configureDefaultNotificationChannel()
    FirebaseNotificationManager.getInstance().handleNotificationFromIntent(intent)
    super.onCreate(savedInstanceState)


    // With the LIME variant and a "ru" language, the locale is switched to English and the app is
    // restarted. The return skips the status-bar step for this instance.
    if (EAppVariant.LIME == BaseBuildConfigConstants.APP_VARIANT) {
      val currentLanguage = BaseApp.getInstance().localeManager.getLanguage()

      if ("ru" == currentLanguage) {
        setLocale(Locale.ENGLISH)
        restartAppReload(this)
        return
      }
    }

    if (EAppVariant.removeSplashScreenStatusBarColor(BaseBuildConfigConstants.APP_VARIANT)) {
      window.statusBarColor = resources.getColor(R.color.splash_screen_bg)
    }
  }

  override fun onStart() {
    activityLifeTimeMs = System.currentTimeMillis()
    Log.d(TAG, "onStart " + SimpleDateFormat("HH:mm:ss").format(Date()))
    super.onStart()
  }

  override fun onStop() {
    // Example: onStart at 10000 ms and onStop at 12345 ms give 2345, which is logged as "2sec,
    // 345ms".
    activityLifeTimeMs = System.currentTimeMillis() - activityLifeTimeMs

    Log.d(
      TAG,
      "onStop " + SimpleDateFormat("HH:mm:ss").format(Date()) + ", elapsed time: "
              + activityLifeTimeMs / 1000L + "sec, " + activityLifeTimeMs % 1000 + "ms"
    )
    super.onStop()
  }


  override fun getSplashFragment(): SplashOverallFragment {
    return SplashFragment.getInstance()
  }

  override fun getSplashFragmentByLogin(login: String, password: String): SplashOverallFragment {
    return SplashFragment.getInstance(login, password)
  }

  //######## EVENTS #############
  @Subscribe
  fun onLoginEvent(event: LoginEvent) {
    // Credentials from the login event are passed to checkFormFields.
    checkFormFields(event.login, event.password)
  }

  @Subscribe
  fun restart(event: ReloadAppEvent) {
    // The event context must be an ABaseActivity, or the cast throws ClassCastException.
    restartAppReload(event.context as ABaseActivity)
  }

  override fun startDeleteNotificationService(notificationId: Long) {
    // implementation is not required
  }
}
