/*
 * Defines the operations a player offers the rest of the app: play, skip-time play and pause, view
 * and logo updates, texture and video dimensions, a frame bitmap, and checks on stored media
 * positions. It also sends statistics, position, join-time and status events. Implementations
 * decide how each check is made.
 */
package tv.caldalin.android.smartplayer.player;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;

public interface IPlayer {
    void updateAllViews(FragmentActivity activity);

    void sendStatsMetaContentAction(long position, String title, int actionID);

    void addListener();

    void onControllerPlay();

    void onControllerPlay(int skipTime);

    void onControllerPause();

    void setImageLayoutVisibility(int visibility);

    void isShowLoadingBlock(Player.Callback callback);

    boolean isPlaying();

    int getState();

    int getTextureWidth();

    int getTextureHeight();

    int getVideoWidth();

    int getVideoHeight();

    void removeLogo();

    void setLogo(String title);

    Bitmap getBitmap();

    boolean isMediaPositionExist(boolean isCatchup);

    boolean isMediaPositionProgramExist(boolean isCatchup, long startTime);

    boolean isMediaPositionNotChanged();

    /**
     * Takes the channel, program, URL and auto-play details for the other-channel case, in
     * addition to the catch-up flag.
     */
    public boolean isMediaPositionProgramExistFromOtherChannel(boolean isCatchup, long epgId, String lastUrl,
                                                               long playedChannelId, long playedEpgId, int epgType,
                                                               String channelName, boolean isAutoPlay);

    boolean canOpenFullScreen();

    void sendMediaPosition(EPlayerAction ePlayerAction, boolean isCatchup);

    void sendOttSpy(ECareStatisticStatus status);

    void sendJoinTimeEvent(long time);
}
