/*
 * Drives picture-in-picture for the app's video player on Android 8.0 (API 26) and later.
 * minimize, which onUserLeaveHint also calls, hides the player controller and asks the activity to
 * enter PiP, and shows the controller again if the request is refused. While in PiP, a receiver
 * registered in onPictureInPictureModeChanged handles the play or pause remote action and forwards
 * it to the current channel or movie player. It then swaps the offered action through
 * playerPlayBackListener, which rebuilds the PiP params. Every mode change raises
 * needAdjustFullScreen, and the next configuration change or focus gain uses that flag once to
 * switch the system UI and player layout.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer;
import tv.caldalin.android.lime.mobile.utils.DpPxUtils;
import tv.caldalin.android.smartplayer.player.ChannelPlayer;
import tv.caldalin.android.smartplayer.player.MoviePlayer;
import tv.caldalin.android.smartplayer.player.Player;
import tv.caldalin.android.smartplayer.utils.SystemUIVisibilityUtils;

public class ActivityPipController {

    /**
     * The params builder is created only on API 26+ and stays null below that; every use of it
     * sits behind the same version check.
     */
    public ActivityPipController(ABaseActivity activity) {
        this.activity = activity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
        }
    }

    /**
     * Distinct request codes keep the Play and Pause PendingIntents separate, since extras alone
     * do not make two PendingIntents different.
     */
    private static final int REQUEST_PLAY = 1;
    private static final int REQUEST_PAUSE = 2;
    private static final int REQUEST_INFO = 3;

    /**
     * The same action string is put on the broadcast intent and used in the receiver's filter, so
     * the two must match.
     */
    private static final String ACTION_MEDIA_CONTROL = "media_control";
    private static final String EXTRA_CONTROL_TYPE = "control_type";
    /**
     * The receiver reads the control type with a default of 0, which matches neither constant, so
     * an intent without the extra is ignored.
     */
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;

    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder;
    private ABaseActivity activity;
    private BroadcastReceiver mReceiver;

    /**
     * Set on every PiP entry or exit and cleared by whichever of onConfigurationChanged or
     * onWindowFocusChanged next runs adjustFullScreen.
     */
    private boolean needAdjustFullScreen = false;

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {

        needAdjustFullScreen = true;

        if (isInPictureInPictureMode) {

            // A new receiver is created on each PiP entry and kept in mReceiver, so leaving PiP
            // can unregister that same instance.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || !ACTION_MEDIA_CONTROL.equals(intent.getAction())) {
                        return;
                    }

                    // This is where we are called back from Picture-In-Picture action
                    final int controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0);

                    Player player = getPlayer();

                    switch (controlType) {
                        case CONTROL_TYPE_PLAY:

                            // A play request with no player shown is dropped without changing the
                            // offered action.
                            if (player == null || !player.isPlayerShown()) {
                                return;
                            }

                            if (player instanceof ChannelPlayer) {
                                ((ChannelPlayer) player).onControllerPlay();

                            } else if (player instanceof MoviePlayer) {
                                ((MoviePlayer) player).onControllerPlay();
                            }

                            // Once playback resumes, the listener switches the PiP action to
                            // Pause.
                            playerPlayBackListener.onContentPlaying();

                            break;
                        case CONTROL_TYPE_PAUSE:
                            if (player == null || !player.isPlayerShown()) {
                                return;
                            }

                            if (player instanceof ChannelPlayer) {
                                ((ChannelPlayer) player).onControllerPause();

                            } else if (player instanceof MoviePlayer) {
                                ((MoviePlayer) player).onControllerPause();

                            }

                            // Once paused, the listener switches the PiP action to Play.
                            playerPlayBackListener.onContentStopped();

                            break;
                    }
                }

            };

            activity.registerReceiver(mReceiver, new IntentFilter(ACTION_MEDIA_CONTROL));

            // Defaults to true, so with no player shown the Pause action is offered; for example,
            // player null gives isPlaying true, then onContentPlaying, then the pause icon.
            boolean isPlaying = true;

            Player player = getPlayer();

            if (player == null || !player.isPlayerShown()) {
                isPlaying = true;
            } else {
                if (player instanceof ChannelPlayer) {
                    isPlaying = ((ChannelPlayer) player).isPlaying();
                } else if (player instanceof MoviePlayer) {
                    isPlaying = ((MoviePlayer) player).isPlaying();
                }
            }

            if (isPlaying) {
                playerPlayBackListener.onContentPlaying();
            } else {
                playerPlayBackListener.onContentStopped();
            }

        } else {
            // We are out of PiP
            activity.unregisterReceiver(mReceiver);
            // Cleared so the next PiP entry starts with a fresh receiver.
            mReceiver = null;
        }
    }

    public void minimize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Player player = getPlayer();

            if (player == null || !player.isPlayerShown()) {
                return;
            }

            // The controller is hidden before the request; if enterPictureInPictureMode returns
            // false, it is shown again so the screen is left as it was.
            player.myMediaController.forceHide();
            if (!activity.enterPictureInPictureMode(mPictureInPictureParamsBuilder.build())) {
                player.myMediaController.forceShowAndUpdate();
            }
        }
    }

    public void onUserLeaveHint() {
        minimize();
    }

    /**
     * Always false below API 26, where PiP is not available.
     */
    public boolean isInPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return activity.isInPictureInPictureMode();
        }

        return false;
    }

    interface PlayerPlayBackListener {
        void onContentPlaying();

        void onContentStopped();
    }

    /**
     * Maps the playback state to the opposite action: playing offers Pause with REQUEST_PAUSE, and
     * stopped offers Play with REQUEST_PLAY.
     */
    PlayerPlayBackListener playerPlayBackListener = new PlayerPlayBackListener() {
        @Override
        public void onContentPlaying() {
            // Offer a pause action while playing
            updatePictureInPictureActions(R.drawable.ic_pause_white, "Pause", CONTROL_TYPE_PAUSE, REQUEST_PAUSE);
        }

        @Override
        public void onContentStopped() {
            // Offer a play action while stopped
            updatePictureInPictureActions(R.drawable.ic_play_arrow_white, "Play", CONTROL_TYPE_PLAY, REQUEST_PLAY);
        }
    };


    /**
     * Builds a single RemoteAction whose PendingIntent broadcasts ACTION_MEDIA_CONTROL with the
     * given control type, then stores it in the builder and pushes new params to the activity.
     */
    void updatePictureInPictureActions(int iconId, String title, int controlType, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        final ArrayList<RemoteAction> actions = new ArrayList<>();
        int pendingIntentFlags = 0;
        // From Android 12 (API 31), a PendingIntent must declare its mutability, so it is made
        // immutable there; older versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        }
        final PendingIntent intent =
                PendingIntent.getBroadcast(
                        activity,
                        requestCode,
                        new Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, controlType),
                        pendingIntentFlags);
        final Icon icon = Icon.createWithResource(activity, iconId);
        actions.add(new RemoteAction(icon, title, title, intent));

        mPictureInPictureParamsBuilder.setActions(actions);

        // This is how you can update action items (or aspect ratio) for Picture-in-Picture mode.
        // Note this call can happen even when the app is not in PiP mode. In that case, the
        // arguments will be used for at the next call of #enterPictureInPictureMode.
        activity.setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
    }


    /**
     * Consumes the pending adjustment only on API 26+, and only once per mode change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "in onConfigurationChanged");

            if (needAdjustFullScreen) {
                adjustFullScreen(newConfig);
                needAdjustFullScreen = false;
            }
        }
    }

    /**
     * Focus gain is a second path for the same one-shot adjustment; it uses the current resources
     * configuration, because no new configuration is passed in.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            Log.d(TAG, "in onWindowFocusChanged");

            if (needAdjustFullScreen) {
                adjustFullScreen(activity.getResources().getConfiguration());
                needAdjustFullScreen = false;
            }
        }
    }

    /**
     * Landscape while in PiP switches the system UI to full screen and opens the player's PiP
     * full-screen layout. Any other case restores the system UI from player.fullScreen, then
     * closes that layout, shows the controller and reopens the video.
     */
    private void adjustFullScreen(Configuration newConfig) {
        Player player = getPlayer();

        final int orientation = newConfig.orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isInPipMode()) {
            SystemUIVisibilityUtils.toggleFullScreenSystemUI(activity, false, true);

            if (player != null && player.isPlayerShown()) {
                // The PiP window size in dp from the configuration is converted to pixels for the
                // log line below.
                float dpPipScreenWidth = newConfig.screenWidthDp * 1.0f;
                float dpPipScreenHeight = newConfig.screenHeightDp * 1.0f;

                int pipScreenWidth = (int)DpPxUtils.convertDpToPixel(dpPipScreenWidth, activity);
                int pipScreenHeight = (int)DpPxUtils.convertDpToPixel(dpPipScreenHeight, activity);

                player.openFullPipScreen();

                Log.d(TAG, "after player.openFullPipScreen, pipScreenWidth x pipScreenHeight = " + pipScreenWidth + " x " + pipScreenHeight);
            }
        } else {
            SystemUIVisibilityUtils.toggleFullScreenSystemUI(activity, false, player.fullScreen);

            if (player != null && player.isPlayerShown()) {
                player.closeFullPipScreen();

                player.myMediaController.forceShowAndUpdate();

                player.reopenVideo();

                Log.d(TAG, "after player.closeFullScreen");
            }
        }
    }

    /**
     * Both singleton players are fetched on every call; a channel-player type of 1 selects the
     * channel player, and any other value selects the movie player.
     */
    private Player getPlayer() {
        LimeChannelPlayer channelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(activity);
        LimeMoviePlayer moviePlayer = (LimeMoviePlayer) LimeMoviePlayer.getInstance(activity);

        switch (channelPlayer.getPlayerType()) {
            case 1:
                return channelPlayer;
            default:
                return moviePlayer;
        }

    }

    private static String TAG = ActivityPipController.class.getCanonicalName();


}
