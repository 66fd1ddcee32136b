/*
 * Turns an incoming push message into a local notification that opens the splash screen.
 * onHandleIntent reads the title and body from a nested "notification" bundle. When that bundle is
 * absent, it reads them from the flat gcm.notification.* extras instead, and it uses the
 * empty-string resource for any missing key. sendNotification then builds a PendingIntent and
 * hands both texts to NotificationBuilder.
 */
package tv.caldalin.android.lime.mobile.gcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Random;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.notification.NotificationBuilder;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;

public class GcmIntentService extends IntentService {

    private static final String KEY_BUNDLE_NOTIFICATION = "notification";
    private static final String KEY_BODY = "body";
    private static final String KEY_TITLE = "title";

    private static final String KEY_BODY_GCM = "gcm.notification.body";
    private static final String KEY_TITLE_GCM = "gcm.notification.title";

    private static final String TAG = GcmIntentService.class.getSimpleName();

    public static final String EXTRA_FROM_PUSH = "extra_from_push";
    public static final String FROM_NOTIFICATION_ACTION = "tv.caldalin.GcmMessageListenerService.FROM_NOTIFICATION_ACTION";

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundleIn = intent.getExtras();
        Log.v("notification=", bundleIn.toString());

        // The nested bundle takes precedence: if it exists, the flat gcm.notification.* keys are
        // not read at all, even when the nested bundle lacks a title or body.
        Bundle bundle = bundleIn.getBundle(KEY_BUNDLE_NOTIFICATION);
        if (bundle != null) {
            sendNotification(bundle.containsKey(KEY_TITLE) ?
                            bundle.getString(KEY_TITLE) : getString(R.string.empty_str),
                    bundle.containsKey(KEY_BODY) ?
                            bundle.getString(KEY_BODY) : getString(R.string.empty_str));
        } else {
            sendNotification(bundleIn.containsKey(KEY_TITLE_GCM) ?
                            bundleIn.getString(KEY_TITLE_GCM) : getString(R.string.empty_str),
                    bundleIn.containsKey(KEY_BODY_GCM) ?
                            bundleIn.getString(KEY_BODY_GCM) : getString(R.string.empty_str));
        }
    }

    private void sendNotification(String title, String body) {
        Intent intent = SplashActivity.Companion.buildIntent(this);

        // A random request code seeded from the current time makes the PendingIntents of
        // successive pushes differ, unless two draws collide, so FLAG_UPDATE_CURRENT does not
        // replace the intent of an earlier notification; the same number is passed to the builder.
        int notifyRequestCode = new Random(System.currentTimeMillis()).nextInt();

        // From Android 12 (API S) a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // added there; older versions get FLAG_UPDATE_CURRENT alone.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyRequestCode, intent, flags);
        final NotificationBuilder builder = new NotificationBuilder(this);
        builder.sendRemindNotification(notifyRequestCode, body, title, pendingIntent);
    }
}
