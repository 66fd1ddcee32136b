package tv.caldalin.android.smartplayer.listener;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;

/**
 * Channel-specific playback callbacks; EPG_TYPE_* values are what setEpgType and getEpgType
 * exchange.
 */
public interface ChannelPlayerListener {
    /**
     * The three EPG type codes are distinct ints 0, 1 and 2; the stubs return 0, so a stub reports
     * EPG_TYPE_NON_LIVE.
     */
    int EPG_TYPE_NON_LIVE = 0, EPG_TYPE_LIVE = 1, EPG_TYPE_RECORD = 2;

    String getEpgTypeUrl();

    void switchToLive();

    /**
     * The argument name suggests a pause-or-stop selector, but its accepted values are not defined
     * in this interface.
     */
    void switchEpgTypeToPrevious(int pauseOrStop);

    void onClickToPrevBtn(Context context, boolean isOnline, IActionCallback actionCallback);

    void onClickToNextBtn(Context context, IActionCallback actionCallback);

    long getAuthorizeServerTime();

    long getAuthorizeDeviceTime();

    long getNowDeviceTime();

    void setEpgType(int type);

    long getStartPosition();

    long getEndPosition();

    boolean isOnlineEpgPlayed();

    void switchPlayedOnlineEpg();

    void switchEpgInfoToNext(IActionCallback actionCallback);

    void onCompletion();

    long getPlayedOnlineEndPosition();

    long getPlayedOnlineStartPosition();

    int getEpgType();

    int getPlayedChannelEpgOffset();

    long getPlayedChannelId();

    /**
     * Applies a new day and position and returns the URL to play; the stub returns an empty
     * string, not null.
     */
    String setNewDataAndGetUrl(int day, long position);

    boolean getAccessNextButton();

    boolean getAccessNextPrevButton();

    boolean getAccessPause();

    boolean getAccessPrevButton();

    boolean getAccessPrevious();

    List<DrmAdditionalParam> getDrmAdditinalParams(Context context);

    boolean getOttDvr();

    boolean isNonSkipAdv();

    long skipAdvSecTimeout();
    /*
     * Indicate if channel should be played in pause regime when viewer starts stream.
     */

    boolean isPauseliveAvailable();

    /*
     * Indicate if TSTV (time shift TV) enabled.
     */
    boolean isTstvAvailable();

    /**
     * Indicate if ProgramRecord action has been already done
     */
    boolean isProgramRecorded();

    /**
     * Used for start fake playing with only background image
     */
    boolean isFakeRecordMode();

    /**
     * Used in fake record mode
     */
    int getAllowedPositionForFakeRecordMode();

    /**
     * Indicate if watch and record is selected for outside network
     */
    boolean isWatchAndRecordSelectedForOutsideNetwork();

    /*
     * Indicates if it's possible to use PlayAndRecord function
     */
    boolean isChannelAvailable();

    /**
     * Result of an asynchronous prev/next action; an implementation should call exactly one of
     * onSuccess or onFailed.
     */
    interface IActionCallback {
        void onSuccess();

        void onFailed();
    }
}
