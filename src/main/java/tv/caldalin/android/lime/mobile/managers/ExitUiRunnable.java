/*
 * Holds the manager given at construction and calls its onExitUI every time run() is invoked, on
 * whatever thread runs it.
 */
package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that forwards to onExitUI on the held manager, for callers that need a deferred
 * invocation.
 */
class ExitUiRunnable implements Runnable {
    final NotificationManager manager;

    ExitUiRunnable(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onExitUI();
    }
}
