/*
 * Tracks a media player's state as flags and positions that player code updates through lifecycle
 * hooks such as onOpenVideo, onPrepared, onSeekTo, onSeekComplete, onStart, onPause, onCompletion
 * and onError. Each hook sets or clears the flags that event implies. For example, onOpenVideo
 * clears completion, error, stopped, prepared, buffering, seeking and the deferred requests. Start
 * or pause calls that arrive while seeking or buffering are recorded as deferred play or pause
 * requests, which are cleared when the seek completes or buffering ends. getCurrentPosition uses
 * the recorded seek origin and target to report the target shortly after a seek.
 */
package tv.caldalin.android.smartplayer.model;

public class MediaPlayerValues {

    public final String TAG = MediaPlayerValues.class.getSimpleName();

    private boolean playing = false;

    private boolean prepared = false;
    private boolean seeking = false;
    private boolean playedBeforeSeek = false;
    private boolean completion = false;
    private boolean error = false;
    private boolean stopped = false;
    private boolean buffering = false;

    private long seekTo;
    private long seekFrom;
    private long lastCurrentPosition;
    /**
     * Wall-clock time of the last setSeekFrom call. It starts at 0, so before any seek
     * getCurrentPosition always returns its argument unchanged.
     */
    private long seekFromMillis;

    private long pausePosition = 0;
    private long pauseDate = 0;

    private int duration;

    public boolean playAfterBuffering = false;
    public boolean pauseAfterBuffering = false;
    private boolean playAfterSeeking = false;
    private boolean pauseAfterSeeking = false;

    private String dataSource;

    public MediaPlayerValues() {
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void resetDuration() {
        this.duration = -1;
    }

    public long getSeekTo() {
        return seekTo;
    }

    public void setSeekTo(long value) {
        seekTo = value;
    }

    public void setSeekFrom(long value) {
        seekFrom = value;
        // Stamping the time here opens the window in which getCurrentPosition may replace reported
        // positions with seekTo.
        seekFromMillis = System.currentTimeMillis();
    }

    public long getLastCurrentPosition() {
        return lastCurrentPosition;
    }

    public void setLastCurrentPosition(long value) {
        lastCurrentPosition = value;
    }

    /**
     * Returns the seek target instead of the given position while the seek is recent and the
     * position is still closer to where the seek began than to where it goes. Example: seekFrom
     * 10000 and seekTo 60000, with from at 11000 two seconds after setSeekFrom. The distances are
     * 1000 and 49000, so 60000 is returned. After more than 5000 ms, 11000 is returned as is.
     */
    public long getCurrentPosition(long from) {
        long new_from = from;
        if (System.currentTimeMillis() - seekFromMillis > SEEK_FROM_MILLIS_DELAY_IN_MILLIS)
            return new_from;

        long delta_seek_from = Math.abs(seekFrom - new_from);
        long delta_seek_to = Math.abs(seekTo - new_from);
        // The test is strict, so a position equally far from both ends is kept.
        if (delta_seek_from < delta_seek_to) new_from = seekTo;

        return new_from;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isCompletion() {return completion;}
    public boolean isError() {
        return error;
    }
    public boolean isStopped() {
        return stopped;
    }
    public boolean isPlayedBeforeSeek() {
        return playedBeforeSeek;
    }
    public boolean isBuffering() {
        return buffering;
    }

    public void setCompletion(boolean value) {
        completion = value;
    }

    public void setError(boolean value) {
        error = value;
    }

    public void setStopped(boolean value) {
        stopped = value;
        // Stopping clears playing, but setStopped(false) does not set it back.
        if (stopped) playing = false;
    }

    public void setPlayedBeforeSeek(boolean value) {
        playedBeforeSeek = value;
    }

    public void setBuffering(boolean value) {
        buffering = value;
        // Ending buffering drops any start or pause requested during it.
        if (!buffering) {
            playAfterBuffering = false;
            pauseAfterBuffering = false;
        }
    }

    public void onDestroySurfaceView() {
        prepared = false;
        seeking = false;
        buffering = false;
    }

    public void onSetVideoURI() {
        prepared = false;
    }

    public void onOpenVideo() {
        completion = false;
        error = false;
        stopped = false;
        prepared = false;
        buffering = false;
        seeking = false;
        clearPlayAfter();
    }

    public void onPrepared() {
        prepared = true;
        buffering = false;
        completion = false;
        clearPlayAfter();
    }

    public void onCompletion() {
        completion = true;
        // Completion marks the player unprepared, so isPrepared stays false until onPrepared runs
        // again.
        prepared = false;
        buffering = false;
        playing = false;
        clearPlayAfter();
    }

    public void onError() {
        // Unlike onCompletion, this leaves prepared, seeking and the deferred requests unchanged.
        error = true;
        buffering = false;
        playing = false;
    }

    public void onSeekComplete() {
        seeking = false;
        // Clearing playedBeforeSeek here, together with setting it in onStart, makes it report
        // whether a start happened since the last finished seek.
        playedBeforeSeek = false;
        playAfterSeeking = false;
        pauseAfterSeeking = false;
    }

    public void onSeekTo() {
        seeking = true;
    }

    public void onStart() {
        playedBeforeSeek = true;
        playing = true;
        // A start during a seek or during buffering is kept as a deferred request. Both can be set
        // at once.
        if (isSeeking()) setPlayAfterSeeking();
        if (isBuffering()) setPlayAfterBuffering();
    }

    public void onPrepareAsync() {
        playing = false;
    }

    public void onPause() {
        // Pausing does not clear playing. It only records a deferred pause while seeking or
        // buffering.
        if (isSeeking()) setPauseAfterSeeking();
        if (isBuffering()) setPauseAfterBuffering();
    }

    public void onRelease() {
        playing = false;
    }

    public boolean isPlaying() { return playing; }

    public void setPausePosition(long pausePosition) {this.pausePosition = pausePosition;}
    public long getPausePosition() {return pausePosition;}

    public void setPauseDate(long pauseDate) {this.pauseDate = pauseDate;}
    public long getPauseDate() {return pauseDate;}

    public void setDataSource(String path) {dataSource = path;}
    public String getDataSource() {return dataSource;}

    public void shutdownPlayer() {
        prepared = false;
    }

    public boolean isPlayAfterBuffering() {return playAfterBuffering;}
    public boolean isPauseAfterBuffering() {return pauseAfterBuffering;}
    public boolean isPlayAfterSeeking() {return  playAfterSeeking;}
    public boolean isPauseAfterSeeking() {return  pauseAfterSeeking;}

    private void setPlayAfterBuffering() {playAfterBuffering = true;}
    private void setPauseAfterBuffering() {pauseAfterBuffering = true;}
    private void setPlayAfterSeeking() {playAfterSeeking = true;}
    private void setPauseAfterSeeking() {pauseAfterSeeking = true;}
    private void clearPlayAfter() {playAfterBuffering = false; pauseAfterBuffering = false; playAfterSeeking = false; pauseAfterSeeking = false;}

    /**
     * Length of the window after setSeekFrom in which getCurrentPosition may substitute seekTo.
     */
    public static final int SEEK_FROM_MILLIS_DELAY_IN_MILLIS = 5000;
}
