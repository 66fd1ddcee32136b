/*
 * An IntentService that sends a remote-control command through NotificationsDAO to the uid stored
 * under key_link_stb_uid. The command is either a key press or a search text. The two startService
 * overloads each put one extra. onHandleIntent reads both, sends nothing when no uid is stored,
 * and prefers the key when both are set. Any error is logged, not rethrown.
 */
package tv.caldalin.android.lime.mobile.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.model.RemoteControlManager
import tv.caldalin.android.lime.mobile.utils.Logger
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.sdp.dao.NotificationsDAO

class RemoteControlsNotificationService :
    IntentService(RemoteControlsNotificationService::class.java.name) {
    private val TAG = "RemoteControlsWorkerImpl"
    override fun onHandleIntent(intent: Intent?) {
        try {
            // -1 marks a missing key extra. The text branch is tried only in that case.
            val key = intent?.getIntExtra(
                REMOTE_CONTROLS_NOTIFICATION_KEY,
                -1
            ) ?: -1
            val text = intent?.getStringExtra(
                REMOTE_CONTROLS_NOTIFICATION_TEXT
            ) ?: ""
            val uid = PreferenceUtils.getString("key_link_stb_uid", "")
            // An empty stored uid drops the request without sending anything.
            if (uid.isNotEmpty()) {
                // If the factory or DAO is null, this cast throws. The catch below logs it.
                val notificationsDAO =
                    MetaDataManager.getFactoryDAO()?.notificationsDAO as NotificationsDAO
                if (key != -1) {
                    notificationsDAO.notifySafeByUID(
                        uid,
                        RemoteControlManager.generateRemoteKeyPressControlNotification(key)
                    )
                } else if (text.isNotEmpty()) {
                    // The text is inserted as given, e.g. "news" becomes "openSearch?text=news".
                    notificationsDAO.notifySafeByUID(uid, "openSearch?text=$text")
                }
            }
        } catch (th: Throwable) {
            Logger.e(TAG, th.message, th)
        }
    }

    companion object {
        const val REMOTE_CONTROLS_NOTIFICATION_KEY = "remote_controls_notification_key"
        const val REMOTE_CONTROLS_NOTIFICATION_TEXT = "remote_controls_notification_text"
        /**
         * Each overload sets only one extra, so the other extra takes its default in
         * onHandleIntent.
         */
        fun startService(context: Context, key: Int) {
            val intent = Intent(context, RemoteControlsNotificationService::class.java)
            intent.putExtra(REMOTE_CONTROLS_NOTIFICATION_KEY, key)
            context.startService(intent)
        }

        fun startService(context: Context, text: String) {
            val intent = Intent(context, RemoteControlsNotificationService::class.java)
            intent.putExtra(REMOTE_CONTROLS_NOTIFICATION_TEXT, text)
            context.startService(intent)
        }
    }
}
