/*
 * Defers onReloadReminders to whoever runs this Runnable. Construction only keeps the manager.
 */
package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that forwards to onReloadReminders on the held manager when run.
 */
class ReloadRemindersRunnable implements Runnable {
    final NotificationManager manager;

    ReloadRemindersRunnable(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onReloadReminders();
    }
}
