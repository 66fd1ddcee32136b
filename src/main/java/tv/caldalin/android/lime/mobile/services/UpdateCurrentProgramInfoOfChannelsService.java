/*
 * Refreshes current-program EPG data for channels and reschedules itself. Each run updates the
 * window from the app's current time to one minute later. It then sets a one-shot RTC alarm that
 * restarts this service at the window's end, or one minute after now if the update ran past that
 * end. The cycle continues only while these alarms fire; RTC alarms do not wake a sleeping device.
 */
package tv.caldalin.android.lime.mobile.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.utils.DateInApp;

public class UpdateCurrentProgramInfoOfChannelsService extends IntentService {

    static final String LOG_TAG = UpdateCurrentProgramInfoOfChannelsService.class.getSimpleName();

    public UpdateCurrentProgramInfoOfChannelsService() {
        super(LOG_TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long currentTime = DateInApp.getInst().getNewDateLong();
        // The window is 60,000 ms; for example, now = 1,000,000 gives closeTime = 1,060,000.
        long closeTime = currentTime + (1000 * 60);
        ChannelWorker.updateCurrentEpg(getApplicationContext(), currentTime, closeTime);

        // The time is read again because updateCurrentEpg can take a while. If it finished at or
        // after closeTime, the alarm moves to a minute from the new time, so it is never set at or
        // before that reading.
        currentTime = DateInApp.getInst().getNewDateLong();
        if (closeTime <= currentTime) {
            closeTime = currentTime + (1000 * 60);
        }
        startServiceAgainInSpecificTime(closeTime);
    }

    /**
     * Logs one channel's access flags and its current program under the caller's tag.
     */
    public static void showChannelLog(String LOG_TAG, ChannelDomain channelDomain) {
        Log.d(LOG_TAG, "update current programm: " +
                "channelId = " + channelDomain.channel.getId() +
                "; name = " + channelDomain.channel.getName() +
                "; npvrActive = " + channelDomain.isAccessRecord() +
                "; pauseLiveActive = " + channelDomain.isAccessPause() +
                "; tstvActive = " + channelDomain.isAccessPrevious() +
                "; active = " + channelDomain.isAvailable() +
                "; programmId = " + channelDomain.getCurProgramId() +
                "; programmName = " + channelDomain.getCurProgramName() +
                "; programmTime = " + channelDomain.getCurProgramTime());
    }

    private void startServiceAgainInSpecificTime(long milliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        Intent intentAlarm = new Intent(this, UpdateCurrentProgramInfoOfChannelsService.class);
        int m;
        // From Android 12 (S) on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            m = PendingIntent.FLAG_IMMUTABLE;
        } else {
            m = 0;
        }
        // The same request code and the same explicit intent give the same PendingIntent each
        // time, so a new alarm replaces any one still pending.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intentAlarm, m);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
    }

}
