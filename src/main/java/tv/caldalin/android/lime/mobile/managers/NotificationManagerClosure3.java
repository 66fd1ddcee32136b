package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that forwards to onDeletedFromGroup on the held manager when run.
 */
class NotificationManagerClosure3 implements Runnable {
    final NotificationManager manager;

    NotificationManagerClosure3(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onDeletedFromGroup();
    }
}
