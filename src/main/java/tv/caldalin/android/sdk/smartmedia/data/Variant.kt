/*
 * Describes one Result variant: nullable proto, container, url and Drm list.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class Variant(
    val proto: String?,
    val container: String?,
    val url: String?,
    val drm: List<Drm>?
)
