/*
 * A concrete WorkManager notification worker built on ANotificationService. doWork hands off to
 * the base class's handleWork, and receiver intents are built for NotificationReceiverService. The
 * companion start and stop pass this class to the base helpers along with the notification id and
 * action.
 */
package tv.caldalin.android.lime.mobile.services

import android.content.Context
import android.content.Intent
import androidx.work.WorkerParameters
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.receivers.NotificationReceiverService

class NotificationService(context: Context, params: WorkerParameters) : ANotificationService(context, params) {
    override suspend fun doWork(): Result {
        return handleWork()
    }

    override fun newIntentFromNotificationReceiver(context: Context, domain: NotificationDomain): Intent {
        // NotificationReceiverService is given its own class so the base factory knows which
        // receiver to target.
        return NotificationReceiverService.newIntent(context, domain, NotificationReceiverService::class.java)
    }

    companion object {
        fun start(notificationId: Long, notificationAction: Int) {
            start(notificationId, notificationAction, NotificationService::class.java)
        }

        fun stop(notificationId: Long, notificationAction: Int) {
            stop(notificationId, notificationAction, NotificationService::class.java)
        }
    }
}
