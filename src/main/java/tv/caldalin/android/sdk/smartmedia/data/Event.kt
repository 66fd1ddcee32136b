/*
 * Groups EventValue entries under one scheme_uri; Timeline holds these.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class Event(
    val scheme_uri: String,
    val values: List<EventValue>
)
