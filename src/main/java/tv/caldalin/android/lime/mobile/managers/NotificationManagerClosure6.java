package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that calls onReloadEpgs with a fixed pair of arguments on every run.
 */
class NotificationManagerClosure6 implements Runnable {
    final NotificationManager manager;

    NotificationManagerClosure6(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onReloadEpgs("21986965", "09/01/2020");
    }
}
