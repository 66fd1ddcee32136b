/*
 * Three non-null Long fields, id, pts and d, per event value.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class EventValue(
    val id: Long,
    val pts: Long,
    val d: Long
)
