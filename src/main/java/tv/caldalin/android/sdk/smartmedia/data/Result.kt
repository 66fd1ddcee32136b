/*
 * Top-level record whose id, timeline, base_url and variants may each be null.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class Result(
    val id: String?,
    val timeline: Timeline?,
    val base_url: String?,
    val variants: List<Variant>?
)
