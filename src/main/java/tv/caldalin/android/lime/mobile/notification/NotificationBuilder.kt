/*
 * Keeps one NotificationCompat.Builder per instance and uses it to post, replace or cancel
 * notifications through the system NotificationManager. On Android O and later, the constructor
 * first makes sure a channel with id main_lime exists and binds the builder to it. Earlier
 * versions get an empty channel id, which those platforms ignore. Every send call reuses the same
 * mutable builder, so fields set by one call stay set for the next call on the same instance
 * unless they are overwritten.
 */
package tv.caldalin.android.lime.mobile.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import tv.caldalin.android.lime.mobile.R

class NotificationBuilder(val context: Context) {
    private val mNotificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val mRes: Resources = context.resources
    /**
     * Shared by buildSyncMessage and both sendRemindNotification overloads, and never reset
     * between uses.
     */
    private val mBuilder: NotificationCompat.Builder
    init{
        val channelId =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createNotificationChannel("main_lime", "My Background Service")
        }
        else {
            ""
        }
        mBuilder = NotificationCompat.Builder(context, channelId)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String{
        val chan = NotificationChannel(channelId,
            channelName, NotificationManager.IMPORTANCE_DEFAULT)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_SECRET
        val service = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when the app has no channels at all. If any other channel
        // already exists, main_lime is not created here, but its id is still returned and used by
        // the builder.
        if(service.notificationChannels.isEmpty())
            service.createNotificationChannel(chan)
        return channelId
    }

    /**
     * Returns the shared builder itself with only the title changed, so whatever earlier calls on
     * this instance set is still on it.
     */
    fun buildSyncMessage() : NotificationCompat.Builder{
        mBuilder.setContentTitle("Sync")

        return mBuilder
    }

    /**
     * DEFAULT_ALL turns on the default sound, vibration and lights. Auto-cancel dismisses the
     * notification when it is tapped. The title is always the app name.
     */
    private fun buildSimpleNotification(builder: NotificationCompat.Builder):NotificationCompat.Builder {
        return builder
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentTitle(mRes.getString(R.string.app_name))
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.icl_launcher)
    }

    /**
     * Same as buildSimpleNotification but leaves the title alone, so the caller can set its own.
     */
    private fun buildSimpleNotificationNoTitle(builder: NotificationCompat.Builder):NotificationCompat.Builder {
        return builder
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.icl_launcher)
    }

    private fun buildValues(builder: NotificationCompat.Builder, value: String, pIntent : PendingIntent): NotificationCompat.Builder {
        return buildSimpleNotification(builder)
            .setContentText(value)
            .setContentIntent(pIntent)
    }

    private fun buildValues(builder: NotificationCompat.Builder, value: String, title : String, pIntent : PendingIntent): NotificationCompat.Builder {
        return buildSimpleNotificationNoTitle(builder)
            .setContentText(value)
            .setContentTitle(title)
            .setContentIntent(pIntent)
    }

    /**
     * Posting with an id that is already showing replaces that notification instead of adding a
     * second one.
     */
    fun sendRemindNotification(notificationId: Int, value: String, pIntent : PendingIntent) {
        mNotificationManager.notify(notificationId, buildValues(mBuilder, value, pIntent).build())
    }

    fun sendRemindNotification(notificationId: Int, value: String, title : String, pIntent : PendingIntent) {
        mNotificationManager.notify(notificationId, buildValues(mBuilder, value, title, pIntent).build())
    }

    fun removeNotification(notificationId: Int) {
        mNotificationManager.cancel(notificationId)
    }
}
