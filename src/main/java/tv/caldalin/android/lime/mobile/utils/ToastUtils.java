/*
 * Posts every toast request to the main looper and holds only the application context.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts; callers on worker threads are moved to the main thread.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(final Context context, final String text) {
        final Context appContext = context.getApplicationContext();
        // The post happens even when the caller is already on the main thread, so the toast
        // appears only after the current main-thread work returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(Context context, int textResId) {
        // The resource is resolved on the calling thread, with the caller's context, before the
        // post.
        show(context, context.getString(textResId));
    }
}
