/*
 * Reloads channel EPGs on a self-rescheduling RTC alarm. A start without the reload extra only
 * schedules the first alarm, a full interval away. Every alarm intent carries the extra, so later
 * runs call loadChannelsEpg and schedule the next run from its result.
 */
package tv.caldalin.android.lime.mobile.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import tv.caldalin.android.lime.mobile.app.Constants;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class UpdateEpgsInTimeService extends IntentService {
    private static final String LOG_TAG = UpdateEpgsInTimeService.class.getSimpleName();
    public static final String EXTRA_RELOAD_IMMEDIATELY = "extra_reload";

    public UpdateEpgsInTimeService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean reloadEpgsOnFailedUpdate = intent.getBooleanExtra(EXTRA_RELOAD_IMMEDIATELY, false);
        if (!reloadEpgsOnFailedUpdate) {
            startServiceAgainInSixHours(true);
        } else {
            // A successful load schedules the next run after the normal interval; a failed load
            // retries in one minute.
            startServiceAgainInSixHours(ChannelWorker.loadChannelsEpg(getApplicationContext()));
        }
    }

    /**
     * True gives a delay of the stored minutes-to-update preference, defaulting to
     * MINUTES_TO_UPDATE; false gives one minute.
     */
    private void startServiceAgainInSixHours(boolean reloadImmediately) {
        int minutesToUpdate = PreferenceUtils.getInt("key_minutes_to_update", Constants.Companion.getMINUTES_TO_UPDATE());
        long milliseconds;
        if (reloadImmediately) {
            // Example: 360 minutes gives 360 * 60,000 = 21,600,000 ms. The product is int
            // arithmetic, so values above 35,791 minutes wrap before they are widened to long.
            milliseconds = DateInApp.getInst().getNewDateLong() + (minutesToUpdate * 1000 * 60);
        } else {
            milliseconds = DateInApp.getInst().getNewDateLong() + (1000 * 60);
        }
        Intent intentService = new Intent(this, UpdateEpgsInTimeService.class);
        intentService.putExtra(EXTRA_RELOAD_IMMEDIATELY, true);
        int m;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            m = PendingIntent.FLAG_IMMUTABLE;
        } else {
            m = 0;
        }
        // The same request code and intent are used each time, so scheduling replaces any alarm
        // still pending for this service.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intentService, m);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, milliseconds, pendingIntent);
    }
}
