/*
 * Forwards player commands and activity lifecycle events to the player that
 * ZalaChannelPlayer.getInstance returns for the stored activity. EPG selection, URL loading and
 * DRM token handling are left to subclasses through abstract methods. Each public method resolves
 * the player again through getChannelPlayerInstance instead of caching it. A static CursorAdapter
 * is shared by all instances and is released in onDestroy.
 */
package tv.caldalin.android.lime.mobile.player;

import android.view.KeyEvent;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.player.ChannelPlayer;

public abstract class ControlZalaChannelPlayerContent {

    protected FragmentActivity activity;

    /**
     * Every delegating method below calls this on each use, so a subclass that overrides it sends
     * all of them to a different player.
     */
    public ChannelPlayer getChannelPlayerInstance(FragmentActivity activity) {
        return ZalaChannelPlayer.getInstance(activity);
    }

    public abstract void setEpgType(int epgType);

    public abstract long getPlayedChannelId();

    public abstract long getStartPosition();

    public abstract long getEndPosition();

    protected abstract void setDrmToken(EPGDomain epg);

    protected abstract void loadNewUrl(int channelType, long channelId, EPGDomain epg, boolean needStartPlay, Boolean changeChannel, Boolean isChangeOffset);

    protected abstract void loadNewUrl(int channelType, long channelId, EPGDomain epg, boolean needStartPlay, Boolean changeChannel, Boolean isChangeOffset, int  duration);

    protected abstract void restartUrl (int channelType, long channelId, EPGDomain epg, boolean needStartPlay, Boolean changeChannel);

    /**
     * Static, so one adapter is shared by every controller instance; setChannelAdapter in the data
     * subclass sets it and onDestroy sets it back to null.
     */
    protected static CursorAdapter staticChannelAdapter;

    public ControlZalaChannelPlayerContent(FragmentActivity activity) {
        this.activity = activity;
    }

    public void hidePlayer() {
        getChannelPlayerInstance(activity).hidePlayer();
    }

    public void resetParams() {
        getChannelPlayerInstance(activity).resetParams();
    }

    public void onChangeEpg(long startDate, long endDate) {
        // Only the programme length is passed on: a start of 1000 and an end of 4600 send 3600.
        getChannelPlayerInstance(activity).onChangeEpg(endDate - startDate);
    }

    public void showPlayer() {
        getChannelPlayerInstance(activity).showPlayer();
    }

    public void stop() {
        getChannelPlayerInstance(activity).stop();
    }

    public void pause() {
        getChannelPlayerInstance(activity).pause();
    }

    public void onResume() {
        getChannelPlayerInstance(activity).onResume();
    }

    public void onPause() {
        getChannelPlayerInstance(activity).onPause();
    }

    public void onStop() {
        getChannelPlayerInstance(activity).onStop();
    }

    public void onDestroy() {
        getChannelPlayerInstance(activity).onDestroy();
        // The static adapter is cleared after the player's own teardown, and later channel changes
        // skip the adapter refresh because that refresh checks for null.
        staticChannelAdapter = null;
    }

    public void setPlayerError(String message) {
        getChannelPlayerInstance(activity).setPlayerError(message);
    }

    /**
     * The view argument is not forwarded; only the key code and the event reach the player.
     */
    public boolean onKeyController(View view, int keyCode, KeyEvent event) {
        return getChannelPlayerInstance(activity).onKeyController(keyCode, event);
    }

    public void startAddOttSpy() {
        getChannelPlayerInstance(activity).startAddOttSpy();
    }

    public void onChangeChannel() {
        // A channel change is reported to the player as a stop statistic event.
        getChannelPlayerInstance(activity).addOttSpy(ECareStatisticStatus.stop);
    }

    public void setBlocked() {
        getChannelPlayerInstance(activity).setBlocked();
    }
}
