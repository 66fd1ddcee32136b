/*
 * Implements every ChannelPlayerListener method with no behaviour, so a caller can pass a channel
 * listener and override only the methods it needs. Void methods do nothing, and getters return
 * fixed values, mostly zero, false or null, with the exceptions noted below. No state is kept, so
 * the order of calls does not matter and each getter returns the same value every time. Setters
 * such as setEpgType have no effect on the matching getters.
 */
package tv.caldalin.android.smartplayer.listener;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;

public class ChannelPlayerListenerStub implements ChannelPlayerListener {

    @Override
    public String getEpgTypeUrl() {
        // Returns null rather than an empty string, so callers must null-check the URL, unlike
        // setNewDataAndGetUrl, which returns an empty string.
        return null;
    }

    @Override
    public void switchToLive() {

    }

    @Override
    public void switchEpgTypeToPrevious(int pauseOrStop) {

    }

    @Override
    public void onClickToPrevBtn(Context context, boolean isOnline, IActionCallback actionCallback) {

    }

    @Override
    public void onClickToNextBtn(Context context, IActionCallback actionCallback) {

    }

    @Override
    public long getAuthorizeServerTime() {
        return 0;
    }

    @Override
    public long getAuthorizeDeviceTime() {
        return 0;
    }

    @Override
    public long getNowDeviceTime() {
        return 0;
    }

    @Override
    public void setEpgType(int type) {

    }

    @Override
    public long getStartPosition() {
        return 0;
    }

    @Override
    public long getEndPosition() {
        return 0;
    }

    @Override
    public boolean isOnlineEpgPlayed() {
        return false;
    }

    @Override
    public void switchPlayedOnlineEpg() {

    }

    @Override
    public void switchEpgInfoToNext(IActionCallback actionCallback) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public long getPlayedOnlineEndPosition() {
        return 0;
    }

    @Override
    public long getPlayedOnlineStartPosition() {
        return 0;
    }

    @Override
    public int getEpgType() {
        // Zero equals EPG_TYPE_NON_LIVE, so the stub always reports the non-live type, whatever
        // was passed to setEpgType.
        return 0;
    }

    @Override
    public String setNewDataAndGetUrl(int day, long position) {
        return "";
    }

    @Override
    public boolean getAccessNextButton() {
        return false;
    }

    @Override
    public boolean getAccessNextPrevButton() {
        return false;
    }

    @Override
    public boolean getAccessPause() {
        return false;
    }

    @Override
    public boolean getAccessPrevButton() {
        return false;
    }

    @Override
    public boolean getAccessPrevious() {
        return false;
    }

    @Override
    public List<DrmAdditionalParam> getDrmAdditinalParams(Context context) {
        // Null rather than an empty list, so callers that iterate the DRM parameters need a null
        // check.
        return null;
    }

    @Override
    public boolean getOttDvr() {
        return false;
    }

    @Override
    public boolean isNonSkipAdv() {
        // The only getter here that returns true, so advertising is reported as not skippable,
        // while skipAdvSecTimeout gives a timeout of 0.
        return true;
    }

    @Override
    public long skipAdvSecTimeout() {
        return 0;
    }

    @Override
    public boolean isPauseliveAvailable() {
        return false;
    }

    @Override
    public boolean isTstvAvailable() {
        return false;
    }

    @Override
    public boolean isProgramRecorded() {
        return false;
    }

    @Override
    public long getPlayedChannelId() {
        return 0;
    }

    @Override
    public boolean isFakeRecordMode() {
        return false;
    }

    @Override
    public int getAllowedPositionForFakeRecordMode() {
        return 0;
    }

    @Override
    public boolean isWatchAndRecordSelectedForOutsideNetwork() {
        return false;
    }

    @Override
    public int getPlayedChannelEpgOffset() {
        return 0;
    }

    @Override
    public boolean isChannelAvailable() {
        return false;
    }

}
