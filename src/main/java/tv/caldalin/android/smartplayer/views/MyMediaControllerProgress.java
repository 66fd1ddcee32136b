/*
 * Computes the playback position and span that the duration seek bar displays. Movies take their
 * duration from the player control listener. Channels derive spans from the channel listener's
 * start, end and played-online positions. getOnlinePosition falls back to getOnlineDuration, and
 * through getNowTime it depends on the server offset.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;

import tv.caldalin.android.smartplayer.listener.PlayerListener;

public abstract class MyMediaControllerProgress extends MyMediaControllerSeek {

    public MyMediaControllerProgress(Context context) {
        super(context);
    }

    public MyMediaControllerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaControllerProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void resetOnlineProgress() {
        if (seekBarDuration != null) {
            seekBarDuration.setSecondaryProgress(0);
        }
    }

    /**
     * Needs playerListener set, because it is read before any null test. Only EPG types 0, 1 and 2
     * get a position; every other type, like movies, returns 0.
     */
    protected int getOnlinePosition() {
        if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
            return 0;
        }

        int epgType = channelPlayerListener.getEpgType();
        if (epgType == 0 ||
            epgType == 1 ||
            epgType == 2) {

            long startPos;
            long endPos;

            // Equal starts give now minus the start. When the played-online start is earlier, the
            // result is getNowTime minus device now, which equals the global offset. A later start
            // returns the full online span.
            if (channelPlayerListener.getPlayedOnlineStartPosition() == channelPlayerListener.getStartPosition()) {
                startPos = channelPlayerListener.getPlayedOnlineStartPosition();
                endPos = channelPlayerListener.getNowDeviceTime();
            } else if (channelPlayerListener.getPlayedOnlineStartPosition() < channelPlayerListener.getStartPosition()) {
                startPos = channelPlayerListener.getNowDeviceTime();
                endPos = getNowTime();
            } else {
                return getOnlineDuration();
            }

            // Casting to int wraps for spans above 2,147,483,647 ms, about 24.8 days.
            return (int) (endPos - startPos);
        }
        return 0;
    }

    protected int getOnlineDuration() {
        return (int) (channelPlayerListener.getPlayedOnlineEndPosition() - channelPlayerListener.getPlayedOnlineStartPosition());
    }

    /**
     * Returns 0 when no control listener is attached.
     */
    protected int getCurrentPositionRelative() {
        if (controlSmartPlayerListener != null) {
            return controlSmartPlayerListener.getCurrentPositionRelative();
        }
        return 0;
    }

    /**
     * TYPE_MOVIE takes the player's duration; otherwise the span comes from the channel start and end
     * positions, and is 0 when there is no channel listener.
     */
    public int getDuration() {
        if (getDurationPlace()) {
            return controlSmartPlayerListener.getDuration();
        } else {
            if (channelPlayerListener != null) {
                return (int) (channelPlayerListener.getEndPosition() - channelPlayerListener.getStartPosition());
            }
        }
        return 0;
    }

    /**
     * Returns true only when playerListener is present and reports TYPE_MOVIE; a missing listener
     * counts as a channel.
     */
    protected boolean getDurationPlace() {
        if (playerListener != null && playerListener.getType() == PlayerListener.TYPE_MOVIE) {
            return true;
        } else {
            if (channelPlayerListener != null) {
                channelPlayerListener.getEpgType();
            }

            return false;
        }
    }
}
