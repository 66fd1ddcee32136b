/*
 * Turns queued work requests into alarm-manager alarms for stored notification rows. A subclass
 * supplies the intent each alarm fires. start enqueues a one-time request carrying an action code
 * and row id, and handleWork reads them back and dispatches to create, cancel, bulk-update or
 * rebuild routines. Each row gets two alarms, a preview five minutes early and one at the
 * notification time, told apart by request codes id and -id, and cancelling rebuilds the same
 * pair. The rebuild path fetches the profile's reminders, replaces every stored row and alarm,
 * then posts a reload event on the main thread.
 */
package tv.caldalin.android.lime.mobile.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.ReloadRemindersEvent
import tv.caldalin.android.lime.mobile.utils.Logger
import tv.caldalin.android.sdk.sdp.dao.UserServicesDAO

abstract class ANotificationService(val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    private val TAG = ANotificationService::class.java.simpleName

    /**
     * Returns success even after a caught exception, so WorkManager never retries a run. A missing
     * item id reads as -1 and a missing action as 0, the create action.
     */
    fun handleWork(): ListenableWorker.Result {
        try {
            val extras: Data = inputData
            val itemId = extras.getLong(EXTRA_NOTIFICATION_ITEM_ID, -1)
            val action = extras.getInt(EXTRA_NOTIFICATION_ACTION, 0)
            val domain = if (itemId == -1L) null else NotificationDomain.load(context, itemId)
            // Per-row actions need a loaded row, so when the id is -1 or the row no longer exists
            // the run ends quietly; the three bulk actions go ahead without one.
            if (domain == null && action != NOTIFICATION_SERVICE_ACTION_CANCEL_ALL_NOTIFICATIONS && action != NOTIFICATION_SERVICE_ACTION_UPDATE_ALL_NOTIFICATIONS && action != NOTIFICATION_SERVICE_ACTION_RECREATE_ALL_NOTIFICATIONS)
                return ListenableWorker.Result.success()
            when (action) {
                NOTIFICATION_SERVICE_ACTION_CREATE_NOTIFICATION -> createNotification(domain!!, true)
                NOTIFICATION_SERVICE_ACTION_CANCEL_NOTIFICATION -> cancelNotification(domain!!, true)
                NOTIFICATION_SERVICE_ACTION_UPDATE_ALL_NOTIFICATIONS_DELETE_CURRENT -> {
                    // The current row is cancelled and removed first, so the update that follows
                    // re-arms alarms for the remaining rows only.
                    cancelNotification(domain!!, true)
                    updateAllNotifications()
                }
                NOTIFICATION_SERVICE_ACTION_UPDATE_ALL_NOTIFICATIONS -> updateAllNotifications()
                NOTIFICATION_SERVICE_ACTION_CANCEL_ALL_NOTIFICATIONS -> {
                    cancelAllNotifications(false)
                    setEmptyReminders()
                }
                NOTIFICATION_SERVICE_ACTION_RECREATE_ALL_NOTIFICATIONS -> reloadRemindersRecrateNotifications()
            }
        } catch (ex: Throwable) {
            Logger.e(ex.message)
        }
        return ListenableWorker.Result.success()
    }

    /**
     * Arms up to two alarms and skips any whose time has passed. For row 42 at time T, the preview
     * fires at T minus 300000 ms with request code 42, and the main alarm fires at T with code
     * -42. Pending intents that differ only in extras count as the same one, so without distinct
     * codes the second alarm would replace the first.
     */
    private fun createNotification(domain: NotificationDomain, ind: Boolean) {
        Logger.i(TAG, "createNotification " + domain.id + " " + domain.notificationTime)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        var millis = domain.notificationTime - FIVE_MINUTES_IN_MILLIS
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        // From Android 12 a pending intent must state its mutability, so FLAG_IMMUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
        if (System.currentTimeMillis() < millis) {
            Logger.i(TAG, "createALARM 5 min")
            val intent = newIntentFromNotificationReceiver(context, domain)
            intent.putExtra(FLAG_PREVIEW_NOTIFICATION, true)
            val pendingIntent = getPendingIntent(context, domain.id.toInt(), intent, flags)
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
        }
        millis = domain.notificationTime
        if (System.currentTimeMillis() < millis) {
            Logger.i(TAG, "createALARM in time")
            val intent = newIntentFromNotificationReceiver(context, domain)
            intent.putExtra(FLAG_PREVIEW_NOTIFICATION, false)
            val pendingIntent = getPendingIntent(context, (domain.id * -1).toInt(), intent, flags)
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
        }
    }

    /**
     * Rebuilds both pending intents with the same request codes and intent as createNotification
     * so AlarmManager can match and cancel them, whether or not they were ever set, then deletes
     * the row through the content resolver.
     */
    private fun cancelNotification(domain: NotificationDomain, ind: Boolean) {
        Logger.i(TAG, "cancelNotification" + domain.id + " " + domain.notificationTime)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        Logger.i(TAG, "cancelAlarm 5 min")
        val intent = newIntentFromNotificationReceiver(context, domain)
        intent.putExtra(FLAG_PREVIEW_NOTIFICATION, true)
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
        var pendingIntent = getPendingIntent(context, domain.id.toInt(), intent, flags)
        alarmManager.cancel(pendingIntent)
        Logger.i(TAG, "cancelAlarm")
        val intent2 = newIntentFromNotificationReceiver(context, domain)
        intent2.putExtra(FLAG_PREVIEW_NOTIFICATION, false)
        pendingIntent = getPendingIntent(context, (domain.id * -1).toInt(), intent2, flags)
        alarmManager.cancel(pendingIntent)
        domain.remove(context.contentResolver)
    }

    /**
     * A null result from load counts as no rows; otherwise each row is cancelled and removed in
     * turn.
     */
    private fun cancelAllNotifications(ind: Boolean) {
        Logger.i(TAG, "cancelAllNotifications")
        val notifications = NotificationDomain.load(applicationContext)
        val count = notifications?.size ?: 0
        Logger.i(TAG, "cancelAllNotifications $count")
        if (notifications != null) {
            for (notificationDomain in notifications) {
                cancelNotification(notificationDomain, ind)
            }
        }
    }

    private fun updateAllNotifications() {
        // Setting an alarm with an equal pending intent replaces the earlier one, so re-running
        // this re-arms rows rather than stacking duplicate alarms.
        NotificationDomain.load(applicationContext)?.forEach { createNotification(it, false) }
    }
    private fun setEmptyReminders() {}

    protected abstract fun newIntentFromNotificationReceiver(context: Context, notificationDomain: NotificationDomain): Intent

    /**
     * From Android 8 background service starts are restricted, so there the alarm starts its
     * target as a foreground service; the subclass intent therefore has to address a service.
     */
    private fun getPendingIntent(context: Context, id: Int, intent: Intent, flag: Int): PendingIntent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(context, id, intent, flag)
        } else {
            PendingIntent.getService(context, id, intent, flag)
        }
    }

    private fun reloadRemindersRecrateNotifications() {
        val factoryDAO = MetaDataManager.getFactoryDAO()
        val dao = (factoryDAO?.userServicesDAO as UserServicesDAO)
        // Without a current profile id nothing is reloaded and no event is posted.
        val idProfile = DataCache.getInst().curProfile.id ?: return
        val reminders = dao.getReminders(idProfile)
        Log.d(TAG, "Reminders Loaded: " + reminders.size)
        if (!reminders.isNullOrEmpty()) {
            val epgs = ChannelWorker.loadEPGByIds(applicationContext, reminders)
            Log.d(TAG, "Reminders EPGs Loaded: " + epgs!!.size)
            // Existing alarms and rows are cleared before the new rows are saved, and an alarm is
            // armed only for a row whose save succeeded.
            cancelAllNotifications(false)
            for (epgDomain in epgs) {
                val notification = NotificationDomain(
                    epgDomain,
                    applicationContext.contentResolver
                )
                if (notification.save(applicationContext.contentResolver)) {
                    createNotification(notification, false)
                }
            }
        } else {
            // With no reminders, every alarm is cancelled and the stored rows are removed.
            cancelAllNotifications(false)
            NotificationDomain.removeAll(applicationContext.contentResolver)
        }
        // Posting through the main looper delivers the event to bus subscribers on the UI thread
        // rather than the worker thread.
        Handler(Looper.getMainLooper()).post {
            BusProvider.getInstanceBus().post(ReloadRemindersEvent())
        }
    }

    companion object {
        /**
         * Action codes dispatched by handleWork; start and stop also append them to the work tag,
         * so each value must stay distinct.
         */
        const val NOTIFICATION_SERVICE_ACTION_CREATE_NOTIFICATION = 0
        const val NOTIFICATION_SERVICE_ACTION_UPDATE_ALL_NOTIFICATIONS = 1
        const val NOTIFICATION_SERVICE_ACTION_CANCEL_NOTIFICATION = 2
        const val NOTIFICATION_SERVICE_ACTION_CANCEL_ALL_NOTIFICATIONS = 3
        const val NOTIFICATION_SERVICE_ACTION_UPDATE_ALL_NOTIFICATIONS_DELETE_CURRENT = 4
        const val NOTIFICATION_SERVICE_ACTION_RECREATE_ALL_NOTIFICATIONS = 5
        const val FIVE_MINUTES_IN_MILLIS = 5 * 60 * 1000L
        const val EXTRA_NOTIFICATION_ITEM_ID = "extra_notification_item_id"
        const val EXTRA_NOTIFICATION_ACTION = "extra_notification_action"
        const val FLAG_PREVIEW_NOTIFICATION = "flag_preview_notification"

        /**
         * The tag joins class name, id and action: subclass Svc with id 42 and action 0 gives
         * Svc420. stop must rebuild it from the same three values to cancel the request.
         */
        fun <T : ANotificationService> start(notificationId: Long, notificationAction: Int, clazz: Class<T>) {
            val data: Data.Builder = Data.Builder()
            data.putInt(EXTRA_NOTIFICATION_ACTION, notificationAction)
            data.putLong(EXTRA_NOTIFICATION_ITEM_ID, notificationId)
            val work = OneTimeWorkRequest.Builder(clazz)
                .setInitialDelay(0, TimeUnit.MILLISECONDS)
                .setInputData(data.build())
                .addTag(clazz.simpleName + notificationId + notificationAction)
                .build()
            WorkManager.getInstance().enqueue(work)
        }

        /**
         * Cancels only queued or running work; alarms already armed by a finished run stay set.
         */
        fun <T : ANotificationService> stop(notificationId: Long, notificationAction: Int, clazz: Class<T>) {
            WorkManager.getInstance().cancelAllWorkByTag(clazz.simpleName + notificationId + notificationAction)
        }
    }
}
