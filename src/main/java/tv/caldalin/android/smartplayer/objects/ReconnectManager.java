/*
 * Schedules a later reconnect attempt that carries a playback position. On Android N and newer it
 * registers a persisted JobScheduler job that runs ReconnectScheduler once any network is
 * available, and the delay argument is not used. On older versions it sets an alarm that starts
 * ReconnectPlayPlayerService after the delay, or after half a minute when the delay is 0.
 * ReconnectPlayPlayerService calls back here with delay 0 while offline, which makes a retry loop.
 */
package tv.caldalin.android.smartplayer.objects;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

public class ReconnectManager {
    private static final String TAG = "ReconnectManager";

    public int SECOND = 1000;
    public int MINUTE = SECOND * 60;
    private int serviceId = 10;

    public void createTaskForReconnectPlayContent(Context context, int delay, int playPosition) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    ComponentName componentName = new ComponentName(context, ReconnectScheduler.class);
                    // Reusing the fixed scheduler id means a new schedule call replaces a pending
                    // reconnect job instead of adding another.
                    JobInfo.Builder builder = new JobInfo.Builder(ReconnectScheduler.reconnectSchedulerId, componentName);
                    PersistableBundle persistableBundle = new PersistableBundle();
                    persistableBundle.putInt(ReconnectPlayPlayerService.PLAY_POSITION, playPosition);
                    builder.setExtras(persistableBundle);
                    // Persisting throws if the app lacks the boot-completed permission; the catch
                    // below logs such failures instead of propagating them.
                    builder.setPersisted(true);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // Stays 0 when no scheduler service is returned. Otherwise schedule returns 1
                    // on success and 0 on failure.
                    int resultSchedule = 0;
                    if (jobScheduler != null) {
                        resultSchedule = jobScheduler.schedule(builder.build());
                    }
                    Log.i(TAG, "createTaskForSyncStatuses: result is" + resultSchedule);
                } catch (Throwable throwable) {
                    Log.e(TAG, "createTaskForSyncStatuses: ", throwable);
                }
            } else {
                // Example: a delay of 0 gives MINUTE / 2 = 30000 ms. Any other value, including a
                // negative one, is used as is.
                int delayMillis = (delay == 0) ? MINUTE / 2 : delay;
                Intent intent = new Intent(context, ReconnectPlayPlayerService.class);
                intent.setAction(ReconnectPlayPlayerService.ACTION_START);
                intent.putExtra(ReconnectPlayPlayerService.PLAY_POSITION, playPosition);
                setUpAlarm(context, intent, serviceId, delayMillis);
            }
    }

    public void setUpAlarm(Context context, Intent intent, int provider, int delay) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent =
                PendingIntent.getService(context,
                        provider, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        // The pending intent is built before this check, so a missing alarm service only skips
        // scheduling.
        if (am == null) {
            return;
        }
        long timeForAlarmWakeUp = System.currentTimeMillis() + delay;
        // Cancelling first clears any earlier alarm for the same intent before the new time is
        // set.
        am.cancel(pendingIntent);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setAlarmClock fires at the exact wall-clock time even in idle modes, and the system
            // shows it as an upcoming alarm.
            AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(
                    timeForAlarmWakeUp, pendingIntent);
            am.setAlarmClock(ac, pendingIntent);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // From KitKat, plain set is inexact, so setExact keeps the wake-up time. Older
                // versions only offer set, which is exact there.
                am.setExact(AlarmManager.RTC_WAKEUP, timeForAlarmWakeUp, pendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, timeForAlarmWakeUp, pendingIntent);
            }
        }
    }
}
