/*
 * Base activity that manages keyboard hiding, screen orientation, locale wrapping, dialog display
 * and the choice between phone and tablet app mode. `changeOrientationAndUpdateAppMode` first
 * looks for a mode stored under "key_app_mode". When `ONE_APP_MODE` is set, that stored mode is
 * first overwritten with the build's `APP_MODE`. Only when no mode is stored does it classify the
 * screen size and persist the result through `setAppMode`. The app mode lives in three places kept
 * in step: the build constants, the preference and the `BaseApp` singleton.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import java.util.Locale

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.IEnumUtils
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

abstract class ABaseOperationActivity : ABaseUseLibraryActivity(),
        IBaseOperationActivity {
    val TABLET_MIN_DP_WEIGHT = 530

    /**
     * Holds the runtime subclass's simple name once `onCreate` has run; it is empty before that.
     */
    protected var mTag: String = ""

    val appMode: EAppMode
        get() {
            Log.d(TAG, "getAppMode: " + BaseApp.getInstance().appMode.name)
            return BaseApp.getInstance().appMode
        }

    /**
     * Writes the same name to all three stores so they agree; once the preference exists, later
     * `changeOrientationAndUpdateAppMode` calls skip screen detection.
     */
    private fun setAppMode(appMode: EAppMode) {
        BaseBuildConfigConstants.setAppMode(appMode.name)
        PreferenceUtils.putString("key_app_mode", appMode.name)
        BaseApp.getInstance().appMode = appMode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mTag = javaClass.simpleName
    }

    override fun hideKeyboard() {
        getRunnableHideKeyboard().run()
    }

    /**
     * Focus is read when the runnable runs, not when it is built; with no focused view it does
     * nothing.
     */
    override fun getRunnableHideKeyboard(): Runnable =
        Runnable {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            if (currentFocus != null) {
                inputManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            }
        }

    /**
     * Pins whatever orientation is current; any value other than portrait, including undefined or
     * square, is pinned as landscape.
     */
    override fun lockOrientation() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun unlockOrientation() {
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * Returns true only when a rotation was requested, that is when the screen is currently
     * landscape; sensor portrait still allows both portrait directions.
     */
    override fun setOrientationPortrait(nowOrientation: Int): Boolean {
        return if (Configuration.ORIENTATION_LANDSCAPE == nowOrientation) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            true
        } else
            false
    }

    /**
     * Unconditional variant that requests portrait whatever the current orientation is and always
     * reports true.
     */
    fun setOrientationPortrait(): Boolean {
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        return true
    }

    override fun setOrientationLandscape(nowOrientation: Int): Boolean {
        return if (Configuration.ORIENTATION_PORTRAIT == nowOrientation) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            true
        } else
            false
    }

    /**
     * The context given to the superclass is the one returned by the locale manager, so this
     * activity's resources resolve in the chosen language.
     */
    override fun attachBaseContext(base: Context) {
        val manager = BaseApp.getInstance().localeManager
        super.attachBaseContext(manager.setLocale(base))
        manager.initLocale()
        Log.d(TAG, "attachBaseContext")
    }

    /**
     * A null locale is ignored, and only the language part is passed on.
     */
    override fun setLocale(newLocale: Locale?) {
        if (newLocale != null) {
            BaseApp.getInstance().localeManager.setNewLocale(this, newLocale.getLanguage())
        }
    }

    /**
     * `show` can throw when the fragment manager cannot commit at that moment; the catch posts one
     * more attempt to the current thread's looper.
     */
    override fun showDialog(dialogFragment: ADialog?) {
        if (dialogFragment == null || applicationContext == null) return

        try {
            dialogFragment.setCancelable(true)
            dialogFragment.show(supportFragmentManager, "dialog_tag")
        } catch (e: Throwable) {
            Log.e(TAG, "showDialog: ", e)
            // Retry on the next loop pass
            val handler = Handler()
            handler.post {
                dialogFragment.setCancelable(true)
                dialogFragment.show(supportFragmentManager, "dialog_tag")
            }

        }

    }

    /**
     * True means an orientation change was requested. For example, a stored "phone_mode" resolves
     * case-insensitively to `PHONE_MODE`; a landscape screen then gets sensor portrait and the
     * method returns true, while a screen already in portrait returns false.
     */
    override fun changeOrientationAndUpdateAppMode(): Boolean {
        if (BaseBuildConfigConstants.ONE_APP_MODE) {
            PreferenceUtils.putString("key_app_mode", BaseBuildConfigConstants.APP_MODE)
        }

        if (PreferenceUtils.contains("key_app_mode")) {
            val appMode = IEnumUtils.valueOfIgnoreCase(EAppMode::class.java, PreferenceUtils.getString("key_app_mode",
                    BaseBuildConfigConstants.APP_MODE))
            return changeOrientationByAppMode(appMode)

        }

        return changeOrientationByDisplay()

    }

    override fun findRootElement(): View {
        return findViewById(android.R.id.content)// xml с тегом android:id="@android:id/content"
    }

    protected fun changeOrientationByAppMode(appMode: EAppMode): Boolean {
        val orientation = resources.configuration.orientation

        // Any mode other than phone or tablet leaves orientation untouched and returns false.
        return if (EAppMode.PHONE_MODE === appMode) {
            setOrientationPortrait(orientation)
        } else if (EAppMode.TABLET_MODE === appMode) {
            setOrientationLandscape(orientation)
        } else {
            false
        }
    }

    /**
     * Persists the detected mode, so the next `changeOrientationAndUpdateAppMode` call takes the
     * stored-preference branch instead.
     */
    protected fun changeOrientationByDisplay(): Boolean {
        val orientation = resources.configuration.orientation

        return if (checkAppMode()) {
            setAppMode(EAppMode.PHONE_MODE)
            setOrientationPortrait(orientation)
        } else {
            setAppMode(EAppMode.TABLET_MODE)
            setOrientationLandscape(orientation)
        }
    }

    /**
     * True, meaning phone, for the small and normal size classes. For example, a masked value of
     * `SCREENLAYOUT_SIZE_LARGE` or `XLARGE` gives false, which leads to tablet mode and landscape.
     */
    internal fun checkAppMode(): Boolean {
        val screenLayout = resources.configuration.screenLayout
        val layoutSize = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

        return layoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || layoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL
    }

}
