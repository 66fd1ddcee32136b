/*
 * Refreshes the progress of the selected channel's current programme every ten seconds while the
 * screen is resumed, using a Handler message that reschedules itself. Once that programme has
 * ended, it reloads the channel's current programme and may return playback of the same channel to
 * live.
 */
package tv.caldalin.android.lime.mobile.player;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.utils.DateInApp;

public abstract class ControlZalaChannelPlayerHandler extends ControlZalaChannelPlayerCallback {

    private static final int EPG_ONLINE_PROGRESS = 1;
    private static final int EPG_ONLINE_PROGRESS_DELAY = 10 * 1000;

    /**
     * Each handled message schedules the next one, so a single message keeps the loop running, and
     * onResume removes pending copies first so a second resume does not start a second loop.
     * Handler(Callback) binds to the looper of the thread that constructs this object.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            updateSelectedOnlineProgress();

            mHandler.sendMessageDelayed(mHandler.obtainMessage(EPG_ONLINE_PROGRESS), EPG_ONLINE_PROGRESS_DELAY);

            return true;
        }
    });

    public ControlZalaChannelPlayerHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        mHandler.removeMessages(EPG_ONLINE_PROGRESS);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(EPG_ONLINE_PROGRESS), EPG_ONLINE_PROGRESS_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();

        mHandler.removeMessages(EPG_ONLINE_PROGRESS);
    }

    public void updateSelectedOnlineProgress() {
        EPGDomain epg = getSelectedOnlineEpg();
        if (epg == null || adapter == null) return;
        // Uses DateInApp's clock instead of getNowTime. A 10:00–11:00 programme at 11:00:30 gives
        // 3630000 / 3600000 × 100, cast to 100, which triggers the reload below.
        int interval = (int) (DateInApp.getInst().getNewDateLong() - epg.epg.getStartDate().getTime());
        int duration = (int) (epg.epg.getEndDate().getTime() - epg.epg.getStartDate().getTime());
        int percent = (int) ((float) interval / duration * 100);

        // At exactly 100 both branches run, so the adapter is notified more than once.
        if (percent >= 0 && percent <= 100) {
            adapter.notifyDataSetChanged();
        }
        if (percent >= 100) {
            updateEpgOnline();
            adapter.notifyDataSetChanged();
        }
    }

    public void updateEpgOnline() {
        updateSelectedChannel(getSelectedChannelId());
        // Applies only when the selected channel is the played one. If DVR or previous-programme
        // access is off, the type is not 1 and the player is playing, playback switches to live.
        if (getPlayedChannelId() == getSelectedChannelId()) {
            if (((!getOttDvr()) || (!getAccessPrevious())) &&
                    (getEpgType() != 1) &&
                    ZalaChannelPlayer.getInstance(activity).isPlaying())
                switchToLive();
        }

        adapter.notifyDataSetChanged();
    }
}
