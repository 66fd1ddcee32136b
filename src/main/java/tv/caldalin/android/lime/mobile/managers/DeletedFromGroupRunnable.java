/*
 * Binds one NotificationManager at construction, so onDeletedFromGroup can be queued or posted and
 * called later.
 */
package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that forwards to onDeletedFromGroup on the held manager when run.
 */
class DeletedFromGroupRunnable implements Runnable {
    final NotificationManager manager;

    DeletedFromGroupRunnable(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onDeletedFromGroup();
    }
}
