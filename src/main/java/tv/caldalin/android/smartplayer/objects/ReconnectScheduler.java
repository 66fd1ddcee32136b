/*
 * Job entry point for reconnect jobs: reads the play position from the job extras and starts
 * ReconnectPlayPlayerService with it.
 */
package tv.caldalin.android.smartplayer.objects;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class ReconnectScheduler extends JobService {

    public static int reconnectSchedulerId = 123890;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        int playPosition = jobParameters.getExtras().getInt(ReconnectPlayPlayerService.PLAY_POSITION);
        ReconnectPlayPlayerService.start(getBaseContext(), playPosition);
        // Returning false marks the job finished at once, because the work continues in the
        // started service.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
