/*
 * Supplies the activity and cancel intents for the base reminder flow. A tapped reminder opens the
 * splash screen when no main activity has been created yet; otherwise it opens the phone or tablet
 * main activity, chosen by app mode. Cancel requests are addressed to this same service with the
 * remove action, so they pass through the base onReceive again.
 */
package tv.caldalin.android.lime.mobile.receivers

import android.content.Context
import android.content.Intent
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity

class NotificationReceiverService : ANotificationReceiverService("NotificationReceiverService") {

    override fun buildIntentSplashActivity(
        context: Context,
        channelId: Long,
        notificationId: Long
    ) : Intent {
        return SplashActivity.buildIntent(context, channelId, notificationId)
    }

    override fun buildLauncherIntentMainActivity(
        context: Context,
        channelId: Long,
        notificationId: Long
    ) : Intent {
        // Any mode other than phone, tablet included, opens the tablet activity.
        return when (BaseApp.getInstance().appMode) {
            EAppMode.PHONE_MODE -> MainPhoneActivityNew.buildLauncherIntent(context, channelId, notificationId)
            EAppMode.TABLET_MODE -> MainTabletActivity.buildLauncherIntent(context, channelId, notificationId)
            else -> MainTabletActivity.buildLauncherIntent(context, channelId, notificationId)
        }
    }

    override fun buildIntentForCancelNotification(
        context: Context,
        notificationId: Long
    ) : Intent {
        return cancelNotificationEvent(
            context,
            notificationId,
            NotificationReceiverService::class.java
        )
    }

    companion object {
        /**
         * Forwards to the base builder. The cls argument decides which service receives the
         * reminder, so it need not be this class.
         */
        fun newIntent(
            context: Context,
            item: NotificationDomain,
            cls: Class<out ANotificationReceiverService>,
        ) : Intent {
            return ANotificationReceiverService.newIntent(context, item, cls)
        }
    }
}
