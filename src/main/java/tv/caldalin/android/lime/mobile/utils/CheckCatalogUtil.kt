/*
 * Exposes a build-time constant as a property; @JvmStatic lets Java call
 * CheckCatalogUtil.isUCCatalog() without INSTANCE.
 */
package tv.caldalin.android.lime.mobile.utils

import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants

/**
 * Tells whether movies and series come from the united catalog (meta content) of the build.
 */
object CheckCatalogUtil {
    @JvmStatic
    val isUCCatalog: Boolean
        get() = BaseBuildConfigConstants.UNITED_CATALOG
}
