/*
 * Measures the time between the start and finish of an event and reports it to the app's statistic
 * manager. startEvent records a timestamp for each Event. finishEvent turns that timestamp into a
 * join time, or reports a buffer underrun when no start was recorded.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.app.BaseApp;

public class TimeMetricsManager {

    public String tagControlPlayerData = "ControlPlayerData";

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss, SSS");
    private Map<Event, Long> startTimeForEvent = new HashMap<>();

    /**
     * A repeated start overwrites the earlier timestamp for the same event.
     */
    public void startEvent(Event event, String tag, String msg) {
        long timestamps = System.currentTimeMillis();
        startTimeForEvent.put(event, timestamps);
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, msg + dateFormat.format(timestamps) + " ms");
        }
    }

    /**
     * Returns true only when the network is alive, a start exists and buffering_score is non-zero.
     * A successful finish removes the start, so a second finish reports an underrun.
     */
    public boolean finishEvent(Event event, String tag, String msg, boolean isNetworkAlive, Long buffering_score) {
        if (!isNetworkAlive) {
            return false;
        }

        final Long timestampsStart = startTimeForEvent.get(event);
        if(timestampsStart == null || timestampsStart == 0){
            BaseApp.getInstance().getStatisticManager().bufUnderRuns(buffering_score);
            return false;
        }
        else {
            // The start is kept here, so a later finish with a non-zero score can still measure
            // from it.
            if (buffering_score == 0) {
                return false;
            }
            long timestampsFinish = System.currentTimeMillis();
            long joinTime = timestampsFinish - timestampsStart;
            Log.d(tag, msg + joinTime + " ms");
            startTimeForEvent.remove(event);
            BaseApp.getInstance().getStatisticManager().joinTime(joinTime);
            return true;
        }

    }

    public enum Event {
        CLICK_ON_ITEM;
    }
}
