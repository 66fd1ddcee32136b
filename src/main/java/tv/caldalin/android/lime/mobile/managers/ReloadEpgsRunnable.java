/*
 * Packs one onReloadEpgs call as a Runnable for the manager given at construction, with two string
 * arguments that never change.
 */
package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that calls onReloadEpgs with a fixed pair of arguments on every run.
 */
class ReloadEpgsRunnable implements Runnable {
    final NotificationManager manager;

    ReloadEpgsRunnable(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onReloadEpgs("21986965", "09/01/2020");
    }
}
