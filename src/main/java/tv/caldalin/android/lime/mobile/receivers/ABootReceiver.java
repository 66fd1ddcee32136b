/*
 * Base receiver that, for any broadcast it gets, hands off to a subclass hook that starts
 * notification sync.
 */
package tv.caldalin.android.lime.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ABootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startNotificationsSync(context);
    }

    protected abstract void startNotificationsSync(Context context);
}
