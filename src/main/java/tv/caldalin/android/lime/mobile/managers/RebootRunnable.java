/*
 * Lets onReboot be posted as a Runnable. The call happens on the thread that runs it, not at
 * construction.
 */
package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that forwards to onReboot on the held manager when run.
 */
class RebootRunnable implements Runnable {
    final NotificationManager manager;

    RebootRunnable(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onReboot();
    }
}
