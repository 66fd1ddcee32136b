/*
 * Wraps a non-null list of Event records, referenced from Result.timeline.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class Timeline(
    val events: List<Event>
)
