/*
 * Lets one fixed onChannelViewBan call be handed around as a Runnable. The manager is kept, and
 * only used when run() runs.
 */
package tv.caldalin.android.lime.mobile.managers;

/**
 * Runnable that calls onChannelViewBan with fixed arguments, so every run sends the same two
 * values.
 */
class ChannelViewBanRunnable implements Runnable {
    final NotificationManager manager;

    ChannelViewBanRunnable(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.onChannelViewBan("53894019", "300");
    }
}
