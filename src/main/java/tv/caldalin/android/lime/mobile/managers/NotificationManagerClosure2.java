package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that forwards to onExitUI on the held manager, for callers that need a deferred
 * invocation.
 */
class NotificationManagerClosure2 implements Runnable {
    final NotificationManager manager;

    NotificationManagerClosure2(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onExitUI();
    }
}
