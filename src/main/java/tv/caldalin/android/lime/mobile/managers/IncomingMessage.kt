package tv.caldalin.android.lime.mobile.managers

/**
 * An id of -1 and empty text mean no command was parsed.
 */
data class IncomingMessage(
    val id: Long = -1, // incoming message id
    val message: String = "" // incoming message text
)
