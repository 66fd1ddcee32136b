/*
 * Application base that lets subclasses apply build configuration from construction onward, and
 * offers a lookup of the installed version code.
 */
package tv.caldalin.android.lime.mobile.app

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import tv.caldalin.android.lime.mobile.utils.Encryptor

open class BaseOptionsApp : Application() {
  val encryptor = Encryptor()

  /**
   * This runs in the constructor, before onCreate and before subclass field initializers, so
   * overrides can't rely on their own fields.
   */
  init {
    overrideBaseBuildConfig()
  }

  open fun overrideBaseBuildConfig() {
  }

  companion object {
    fun getVersion(context: Context): Int {
      var pi: PackageInfo? = null

      try {
        pi = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
      } catch (ignore: PackageManager.NameNotFoundException) {
      }

      return pi?.versionCode ?: 0
    }
  }
}
