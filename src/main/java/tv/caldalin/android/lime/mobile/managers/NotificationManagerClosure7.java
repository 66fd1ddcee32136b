package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that forwards to onReboot on the held manager when run.
 */
class NotificationManagerClosure7 implements Runnable {
    final NotificationManager manager;

    NotificationManagerClosure7(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onReboot();
    }
}
