/*
 * Routes playback statistic events to the application's statistic manager. Three event types are
 * ignored. Non-positive ids are turned into null. The rest go to keep-alive, player-status or
 * session-start reporting, either on the calling thread or on a new thread.
 */
package tv.caldalin.android.lime.mobile.utils;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;

/**
 * Sends statistic events through the application's statistic manager.
 */
public final class OttSpyManager {

    /**
     * Starts a new thread for each call, so events sent this way are not ordered with respect to
     * one another.
     */
    public static void sendEventInOtherThread(final Long contentId, final Long epgId, final ECareStatisticStatus event) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendEvent(contentId, epgId, event);
            }
        }).start();
    }

    public static void sendJoinTimeEvent(long milliseconds) {
        BaseApp.getInstance().getStatisticManager().joinTimeAndSend(milliseconds);
    }

    public static void sendEvent(Long contentId, Long epgId, ECareStatisticStatus event) {
        sendEvent(contentId, epgId, event, null);
    }

    /**
     * DVRLP, DVRP and VODP return before anything is sent. seekTime reaches only the player-status
     * branch; the other branches ignore it.
     */
    public static void sendEvent(Long contentId, Long epgId, ECareStatisticStatus event, Integer seekTime) {

        if (event.equals(ECareStatisticStatus.DVRLP) || event.equals(ECareStatisticStatus.DVRP) || event.equals(ECareStatisticStatus.VODP)) {
            return;
        }
        // Non-positive ids are sent as null, e.g. an epgId of 0 is reported as absent.
        if (epgId != null && epgId <= 0) {
            epgId = null;
        }
        if (contentId != null && contentId <= 0) {
            contentId = null;
        }
        // Keep-alive events use neither id; play, pause and stop use neither id either; any other
        // event starts a session with both ids.
        if (event.equals(ECareStatisticStatus.DVRLSA) || event.equals(ECareStatisticStatus.DVRKA) || event.equals(ECareStatisticStatus.VODKA)) {
            BaseApp.getInstance().getStatisticManager().keepAlive(event);
        } else if (event.equals(ECareStatisticStatus.play) || event.equals(ECareStatisticStatus.pause) || event.equals(ECareStatisticStatus.stop)) {
            BaseApp.getInstance().getStatisticManager().playerStatus(event, seekTime, null);
        } else {
            BaseApp.getInstance().getStatisticManager().sessionStart(event, contentId, epgId);
        }
    }
}
