/*
 * Implements SmartPlayerListener with empty callbacks for completion, preparation, progress,
 * seeking, timed text, buffering, track changes and rendering, and with fixed answers for the few
 * queries. It keeps no state, so a subclass can override only the player events it handles.
 */
package tv.caldalin.android.smartplayer.listener;

import android.media.TimedText;

import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.smlexoplayer.Player;

public class SmartPlayerListenerStub implements SmartPlayerListener {

    @Override
    public void onCompletion(SmartPlayer mp) {
    }

    @Override
    public boolean onError(SmartPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(SmartPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(SmartPlayer mp, boolean seekWhenPrepared) {
    }

    @Override
    public void onUpdateProgress(int progress, int pos, int percent) {
    }

    @Override
    public void onVideoSizeChanged(SmartPlayer mp, int width, int height, float pixelWidthHeightRatio) {
    }

    @Override
    public void onSeekComplete(SmartPlayer mp) {
    }

    @Override
    public void onTimedText(SmartPlayer mp, TimedText text) {
    }

    @Override
    public void onStartSeekFromOnline() {
    }

    @Override
    public void onBufferingUpdate(SmartPlayer player, boolean playWhenReady) {
    }

    @Override
    public int getCurrentPositionRelative() {
        // Position 0 on every call, whatever the player is doing.
        return 0;
    }

    @Override
    public void onTracksChanged(Player.TrackInfo[][] tracksInfo, int[] selectedTracks) {

    }

    @Override
    public AdvertisementStatus isRewindForwardAvailiable(int previousProgress, int newProgress, int timestamp) {
        // Builds a new AdvertisementStatus with its no-argument constructor on each call and makes
        // no decision of its own about rewinding or forwarding.
        return new AdvertisementStatus();
    }

    @Override
    public boolean stopUnavailableContent(int previousProgress, int newProgress) {
        // Both stop checks return false, this one and stopUnavailableLive below.
        return false;
    }

    @Override
    public boolean stopUnavailableLive() {
        return false;
    }

    @Override
    public void onAudioCapabilitiesChanged() {

    }

    @Override
    public void onRenderedFirstFrame() {

    }
}
