/*
 * The manager is fixed at construction. Each run() calls onDisableContent on it again, so the same
 * instance can be posted more than once.
 */
package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that forwards to onDisableContent on the held manager, so the call can be queued or
 * posted instead of made inline.
 */
class DisableContentRunnable implements Runnable {
    final NotificationManager manager;

    DisableContentRunnable(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onDisableContent();
    }
}
