/*
 * Concrete receiver whose sync hook starts the notification service with fixed arguments and
 * ignores the context it is given.
 */
package tv.caldalin.android.lime.mobile.receivers;

import android.content.Context;

import tv.caldalin.android.lime.mobile.services.NotificationService;

public class BootReceiver extends ABootReceiver {
    @Override
    protected void startNotificationsSync(Context context) {
        NotificationService.Companion.start(-1L, 1);
    }
}
