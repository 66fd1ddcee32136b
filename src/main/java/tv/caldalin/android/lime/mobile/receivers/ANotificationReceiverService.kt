/*
 * Turns a reminder intent into either a system notification or an in-app broadcast, running on the
 * IntentService worker thread while briefly in the foreground. onHandleIntent shows the Sync
 * notification, hands the intent to onReceive, then leaves the foreground state. onReceive either
 * forwards a remove request to NotificationService, or checks that the channel and the reminder
 * still exist. It then broadcasts to a visible activity or posts a notification whose tap opens
 * the main or splash activity. Subclasses supply those three intents; in the shown subclass, the
 * cancel intent sent after a non-preview reminder comes back to the same service with the remove
 * action.
 */
package tv.caldalin.android.lime.mobile.receivers

import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.notification.NotificationBuilder
import tv.caldalin.android.lime.mobile.services.NotificationService

abstract class ANotificationReceiverService(name: String) : IntentService(name) {
    val tag = "NotificationReceiverS"

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onHandleIntent(intent: Intent?) {

        Log.d(this.tag, "handleIntent")
        // The foreground notification uses the fixed id 999. stopForeground(true) at the end
        // removes it again, whether or not the intent was null.
        startForeground(999, NotificationBuilder(this).buildSyncMessage().build())

        if (intent != null){
            onReceive(this, intent)
        }

        stopForeground(true)
    }

    fun onReceive(context: Context, intent: Intent) {
        // Missing extras default to -1 or false. Neither companion builder sets the preview flag,
        // so intents they build always read as non-preview.
        val notificationId = intent.getLongExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_ID, -1)
        val channelId = intent.getLongExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_ID, -1)
        val channelName = intent.getStringExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_NAME)
        val epgName = intent.getStringExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_PROGRAMM_NAME)
        val isPreviewNotification = intent.getBooleanExtra("flag_preview_notification", false)

        val action = intent.action
        if (action != null && action == EVENT_NOTIFICATION_RECEIVER_ACTION_REMOVE) {
            // The remove path uses only the id and skips the channel and reminder lookups.
            NotificationService.start(notificationId, 2)
        } else {
            val channelDomen = ChannelDomain.load(context.contentResolver, channelId)
            // A channel that no longer loads drops the reminder; a non-preview reminder is also
            // cancelled through the subclass's cancel intent.
            if (channelDomen == null) {
                if (!isPreviewNotification) {
                    removeNotification(context, notificationId)
                }
                return
            }
            // A reminder that is no longer stored ends handling with no notification and no cancel
            // request.
            val notification = NotificationDomain.load(context, notificationId) ?: return

            // While an activity is visible, the data goes out as a broadcast instead of a system
            // notification, and no cancel intent is sent on this path.
            if (BaseApp.getInstance().isActivityVisible) {
                val localIntent = Intent(EVENT_NOTIFICATION_RECEIVER).apply {
                    // The id goes out under the key extra_notification_item_id, not
                    // EXTRA_NOTIFICATION_RECEIVER_ITEM_ID, so listeners must read this key.
                    putExtra("extra_notification_item_id", notificationId)
                    putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_ID, channelId)
                    putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_NAME, channelName)
                    putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_PROGRAMM_NAME, epgName)
                    putExtra("flag_preview_notification", isPreviewNotification)
                }
                context.sendBroadcast(localIntent)
            } else {
                val intentApp: Intent
                if (BaseApp.getInstance().isActivityCreated) {
                    intentApp =
                        buildLauncherIntentMainActivity(context, channelId, notificationId)
                } else {
                    intentApp = buildIntentSplashActivity(context, channelId, notificationId)
                }

                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code,
                // so the new extras take effect. Android 12 (S) and later require an explicit
                // mutability flag, hence FLAG_MUTABLE.
                var flags =  PendingIntent.FLAG_CANCEL_CURRENT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flags = flags or PendingIntent.FLAG_MUTABLE
                }

                // Both the request code and the notification id use notificationId.toInt(), which
                // keeps only the low 32 bits. For example, 4294967297 becomes 1 and then collides
                // with id 1.
                val pIntent = PendingIntent.getActivity(context, notificationId.toInt(),
                    intentApp,
                    flags)

                var notifyMessage: String
                notifyMessage = if (isPreviewNotification){
                    context.getString(R.string.notification_message_five_minutes, channelName, epgName)
                } else {
                    // Any epgName other than the does-not-exist resource string, null included,
                    // gets the message naming the channel and programme.
                    if (epgName != context.getString(R.string.notification_epg_does_not_exists)) {
                        context.getString(R.string.notification_message, channelName, epgName)
                    } else {
                        context.getString(R.string.notification_message_dialog_simple)
                    }
                }

                val builder = NotificationBuilder(context)

                builder.sendRemindNotification(notificationId.toInt(), notifyMessage, pIntent)

                // Preview reminders stay stored after showing. Others are cancelled right after
                // posting, which the shown subclass routes back through the remove action.
                if (!isPreviewNotification){
                    removeNotification(context, notificationId)
                }
            }
        }
    }

    /**
     * Delivers the cancel intent as a started service instead of handling it inline.
     */
    private fun removeNotification(context: Context, notificationId: Long) {
       context.startService(buildIntentForCancelNotification(context, notificationId))
    }

    /**
     * Used when an activity has been created but is not visible; the splash variant below is used
     * when none has been created yet.
     */
    protected abstract fun buildLauncherIntentMainActivity(context: Context, channelId: Long, notificationId: Long): Intent
    protected abstract fun buildIntentSplashActivity(context: Context, channelId: Long, notificationId: Long) : Intent
    protected abstract fun buildIntentForCancelNotification(context: Context, notificationId: Long) : Intent

    companion object {
        const val EVENT_NOTIFICATION_RECEIVER = "event_notification_receiver"
        const val EVENT_NOTIFICATION_RECEIVER_ACTION_REMOVE = "event_notification_receiver_remove"

        const val EXTRA_NOTIFICATION_RECEIVER_ITEM_ID = "extra_notification_receiver_item_id"
        const val EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_ID =
            "extra_notification_receiver_item_channel_id"
        const val EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_NAME =
            "extra_notification_receiver_item_channel_name"
        const val EXTRA_NOTIFICATION_RECEIVER_ITEM_PROGRAMM_NAME =
            "extra_notification_receiver_item_programm_name"

        /**
         * Builds an explicit intent that carries the remove action and only the reminder id, which
         * onReceive turns into a NotificationService.start call.
         */
        fun cancelNotificationEvent(
            context: Context,
            notificationId: Long,
            cls: Class<out ANotificationReceiverService>
        ): Intent {
            val intent = Intent(context, cls)
            intent.action = EVENT_NOTIFICATION_RECEIVER_ACTION_REMOVE
            intent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_ID, notificationId)
            return intent
        }

        /**
         * Packs the reminder's id, channel id and both names with no action set, so onReceive
         * takes the reminder path, not the remove path.
         */
        fun newIntent(
            context: Context,
            item: NotificationDomain,
            cls: Class<out ANotificationReceiverService>
        ): Intent {
            val intent = Intent(context, cls)
            intent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_ID, item.id)
            intent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_ID, item.channelId)
            intent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_NAME, item.channelName)
            intent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_PROGRAMM_NAME, item.epgName)
            return intent
        }

    }
}
