package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that forwards to onReloadReminders on the held manager when run.
 */
class NotificationManagerClosure5 implements Runnable {
    final NotificationManager manager;

    NotificationManagerClosure5(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onReloadReminders();
    }
}
