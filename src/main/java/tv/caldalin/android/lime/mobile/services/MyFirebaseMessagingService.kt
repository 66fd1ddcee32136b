/*
 * Receives Firebase Cloud Messaging events. Each incoming message is passed to
 * FirebaseNotificationManager, and each refreshed token is forwarded to the same manager. The
 * class also holds helpers that queue a MyWorker job, log a token, and build a local notification.
 * That notification opens the phone or tablet main screen depending on the app mode.
 */
package tv.caldalin.android.lime.mobile.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.managers.FirebaseNotificationManager
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        // The message is handled before the notification payload is read, so data-only messages,
        // whose notification is null, are still passed on. The body is only logged.
        handleNow(remoteMessage)
        val notification = remoteMessage.getNotification()
        if (notification != null) {
            Log.d(TAG, "Message Notification Body: " + notification.getBody())
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        // The token reaches the app only through this manager call.
        FirebaseNotificationManager.getInstance().onNewToken(token)
    }

    private fun scheduleJob() {
        // A one-time request with no constraints or input. MyWorker only logs and succeeds.
        val work = OneTimeWorkRequest.Builder(MyWorker::class.java).build()
        WorkManager.getInstance(this)
            .beginWith(work)
            .enqueue()
    }

    /**
     * Passes the message on to FirebaseNotificationManager.
     */
    private fun handleNow(remoteMessage: RemoteMessage) {
        Log.d(TAG, "Short lived task is done. Message: $remoteMessage")
        FirebaseNotificationManager.getInstance().handleMessage(remoteMessage)
    }

    /**
     * Only logs the token.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private fun sendNotification(messageBody: String) {
        // PHONE_MODE opens the phone activity; every other mode opens the tablet activity.
        val isPhone = BaseApp.getInstance().appMode == EAppMode.PHONE_MODE
        val intent = Intent(this, if (isPhone) MainPhoneActivityNew::class.java else MainTabletActivity::class.java)
        // If the target activity is already on the back stack, the activities above it are closed
        // instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent =
            PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT)

        // The builder and the channel created below use the same id, so the notification lands in
        // that channel.
        val channelId = getString(R.string.fcm_default_channel_id)
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.icl_launcher)
            .setContentTitle(getString(R.string.fcm_message))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every call. Creating a channel whose id already exists keeps the
            // existing channel.
            val channel = NotificationChannel(
                channelId,
                getString(R.string.fcm_default_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each new notification replace the previous one rather than stack.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
}
