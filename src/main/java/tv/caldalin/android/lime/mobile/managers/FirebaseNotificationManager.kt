/*
 * Delivers push messages and registers the device token. Incoming pushes arrive either as a
 * RemoteMessage through handleMessage or as launch Intent extras through
 * handleNotificationFromIntent. Both paths read the body under "sdp_body", turn it into an
 * IncomingMessage with parseCommand and post it on FirebaseEvents.incomingMessage. Tokens reach
 * the server along two routes: onNewToken posts to FirebaseEvents.newToken, which
 * sendTokenToServer(activity) observes, and that same call also fetches the current token
 * directly. Every upload goes through MessageDAO.updateGcmRegId on the shared IO scope.
 */
package tv.caldalin.android.lime.mobile.managers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.ktx.messaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.event.LiveEvent
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity
import tv.caldalin.android.sdk.sdp.SdpException
import tv.caldalin.android.sdk.sdp.dao.MessageDAO
import tv.caldalin.android.smartplayer.enums.EAppVariant

class FirebaseNotificationManager(val context: Context) {

    /**
     * The SupervisorJob keeps one failed upload coroutine from cancelling the scope, so later
     * uploads can still launch.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    companion object {
        val TAG = "FirebaseNotificationManager"

        private const val TITLE_KEY = "sdp_title"
        private const val BODY_KEY = "sdp_body"

        // Built eagerly when the companion is first touched, with BaseApp.getInstance() as its
        // context, so the application instance must exist before the first getInstance call.
        private val instance = FirebaseNotificationManager(BaseApp.getInstance())
        fun getInstance() = instance
    }

    fun configureDefaultNotificationChannel() {
        if (!EAppVariant.isPushNotificationEnabled(BaseBuildConfigConstants.APP_VARIANT)) {
            return
        }
    }

    private fun sendTokenToServer(token: String) {
        Log.d(TAG, "sendTokenToServer, token: $token")
        scope.launch {
            // The DAO is looked up inside the coroutine on each send, so this work stays off the
            // caller's thread.
            val factoryDAO = MetaDataManager.getFactoryDAO()!!
            val messageDAO = factoryDAO.messageDAO as MessageDAO
            try {
                messageDAO.updateGcmRegId(token)
                Log.d(TAG, "sendTokenToServer, token was sent to server successfully")
            } catch (ex: SdpException) {
                Log.d(
                    TAG,
                    "Failed send FCM token to server. Error code: ${ex.code}, message: ${ex.message}"
                )
            }
        }
    }

    fun handleNotificationFromIntent(intent: Intent) {
        if (!EAppVariant.isPushNotificationEnabled(BaseBuildConfigConstants.APP_VARIANT)) {
            return
        }
        // "collapse_key" marks a launch Intent that carries a push payload; any Intent without
        // that key is ignored.
        if (intent.extras != null && intent.extras!!.containsKey("collapse_key")) {
            debugPrintData(intent.extras!!)

            // A missing body gives null here, which parseCommand maps to id -1 and an empty text.
            val incomingMessage = parseCommand(intent.extras!!.getString(BODY_KEY))
            Log.d(TAG, "incomingMessage: $incomingMessage")

            FirebaseEvents.incomingMessage.postValue(LiveEvent(incomingMessage))
        }
    }

    /**
     * Only a body containing "command" is parsed. It is split on "&", and each piece keeps the
     * text after its first "=". A later piece overwrites an earlier one. For example,
     * "command=show&message=42&messageText=Hi" gives id 42 and text "Hi". A null body or a body
     * without "command" gives id -1 and "". A non-numeric message value gives id -1.
     */
    private fun parseCommand(incomingMessage: String?): IncomingMessage {
        var message = -1L
        var messageText = ""
        if (incomingMessage != null) {
            // This is a substring test over the whole body, so any occurrence of "command" turns
            // parsing on.
            if (incomingMessage.contains("command")) {
                val array = incomingMessage.split("&")
                for (cmd in array) {
                    // "messageText=" never matches here because "message" is followed by "T", but
                    // a piece such as "messageText=message=5" matches both tests: its id becomes
                    // -1 because "message=5" is not numeric, and its text becomes "message=5".
                    if (cmd.contains("message=")) {
                        val idx = cmd.indexOf("=") + 1
                        if (idx > 0) {
                            message = cmd.substring(idx).toLongOrNull() ?: -1L
                        }
                    }
                    if (cmd.contains("messageText=")) {
                        // Only the first "=" splits the piece, so "messageText=a=b" gives the text
                        // "a=b".
                        val idx = cmd.indexOf("=") + 1
                        if (idx > 0) {
                            messageText = cmd.substring(idx)
                        }
                    }
                }
            }
        }
        return IncomingMessage(id = message, message = messageText)
    }

    /**
     * The notification payload is only logged; the IncomingMessage is built solely from the data
     * map's body entry.
     */
    fun handleMessage(remoteMessage: RemoteMessage) {
        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(
                TAG,
                "remoteMessage.notifictation: " + it.title + ", " + it.body
            )
        }

        debugPrintData(remoteMessage.data)

        val incomingMessage: String? = remoteMessage.data[BODY_KEY]
        val message = parseCommand(incomingMessage)

        Log.d(TAG, "incomingMessage: " + message)

        FirebaseEvents.incomingMessage.postValue(LiveEvent(message))
    }

    fun sendTokenToServer(activity: BaseTabletActivity) {
        if (!EAppVariant.isPushNotificationEnabled(BaseBuildConfigConstants.APP_VARIANT)) {
            return
        }

        // The observer is bound to the activity's lifecycle, and each call to this method adds one
        // more observer.
        FirebaseEvents.newToken.observe(activity) {
            val newToken = it.getContentIfNotHandled()
            if (newToken != null) {
                sendTokenToServer(newToken)
            }
        }

        // Fetching the current token directly uploads it even when onNewToken never fires during
        // this run.
        Firebase.messaging.token.addOnCompleteListener(
            OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result

                sendTokenToServer(token)
            })
    }

    /**
     * Posting only stores the token; it is uploaded once an activity has called
     * sendTokenToServer(activity) and is observing.
     */
    fun onNewToken(token: String) {
        FirebaseEvents.newToken.postValue(LiveEvent(token))
    }

    private fun debugPrintData(data: Map<String, String>) {
    }

    private fun debugPrintData(extras: Bundle) {
    }
}
