/*
 * Pairs two nullable URLs; lists of these hang off Variant.drm.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class Drm(
    val url: String?,
    val fairplay_certificate_url: String?
)
