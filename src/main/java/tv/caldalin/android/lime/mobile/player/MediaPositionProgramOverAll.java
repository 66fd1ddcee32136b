/*
 * Decides whether a saved program position should produce a resume dialog, and builds that dialog
 * for program content. Both entry points load the last valid position for a media id. They return
 * false when there is none, when it is not a PROGRAM, or when its action is STOP. Otherwise they
 * show a dialog and return true. The same-channel path formats the title and then shows a dialog
 * whose cancel seeks the current ChannelPlayer by one unit and plays. The other-channel path
 * carries the previous URL, channel and EPG details so that cancel can restart that stream before
 * seeking and playing. In both, OK starts the stored seconds as milliseconds.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.ContentResolver;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.ActionType;
import tv.caldalin.android.smartplayer.player.ChannelPlayer;
import tv.caldalin.android.smartplayer.player.Player;

/**
 * The parent's dialog helpers are private, so this class declares its own showDialogProgram
 * overloads instead of reusing them.
 */
public class MediaPositionProgramOverAll extends MediaPositionOverAll {

    public static boolean isMediaPositionExistProgram
            (FragmentActivity activity, Player player, long madiaId,
             int state, boolean firstPosition, long startPosition) {
        // Only the last valid position counts, so an older, different position for the same media
        // id is never offered.
        MediaPositionDomain mediaPositionDomain = MediaPositionDomain.getLastValidPosition(activity, madiaId);

        if(mediaPositionDomain == null || mediaPositionDomain.contentType != MediaPositionDomain.ContentType.PROGRAM) {
            return false;
        }

        final String deviceUid = mediaPositionDomain.resourceId;
        // Enum.valueOf throws IllegalArgumentException if the stored action string matches no
        // ActionType constant.
        final ActionType action = ActionType.valueOf(mediaPositionDomain.action);
        final Long position = mediaPositionDomain.value;
        final Date date = mediaPositionDomain.date.toDate();

        // A STOP entry means no dialog, and the caller receives false.
        if (ActionType.STOP == action)
            return false;
        else
            showDialogProgram(activity, player,
                    MediaPositionDomain.ContentType.PROGRAM, LocationType.SERVER_ALIEN, date, deviceUid, position, firstPosition);

        // true tells the caller that a dialog is now showing and that playback will be started
        // from its listener.
        return true;
    }

    /**
     * Same lookup and STOP rule as isMediaPositionExistProgram. The extra URL, channel, EPG and
     * name arguments are only carried through to the cancel and close handlers.
     */
    public static boolean isMediaPositionExistProgramFromOtherChannel
            (FragmentActivity activity, ChannelPlayer player, long madiaId, final String url,
             long playedChannelId , long playedEpgId, int epgType, String channelName, boolean mEpgSwitcherOn) {

        ContentResolver conentResolver = activity.getContentResolver();
        MediaPositionDomain mediaPositionDomain = MediaPositionDomain.getLastValidPosition(activity, madiaId);

        if(mediaPositionDomain == null || mediaPositionDomain.contentType != MediaPositionDomain.ContentType.PROGRAM) {
            return false;
        }

        final String deviceUid = mediaPositionDomain.resourceId;
        final ActionType action = ActionType.valueOf(mediaPositionDomain.action);
        final Long position = mediaPositionDomain.value;
        final Date date = mediaPositionDomain.date.toDate();

        // A STOP action returns false before any dialog. Any other action shows the other-channel
        // dialog and returns true.
        if (ActionType.STOP == action)
            return false;
        else
            MediaPositionProgramOverAll.showDialogFromOtherChannel(activity, player, date,
                    deviceUid, position, mEpgSwitcherOn, url, playedChannelId , playedEpgId, epgType, channelName);

        return true;
    }

    /**
     * The dialog title holds the date ("today" when daysBetween gives 0), the HH:mm time and
     * the device UID it was watched on.
     */
    private static void showDialogProgram(FragmentActivity activity, Player player,
                                          MediaPositionDomain.ContentType contentType,
                            LocationType locationType, Date time, String number, long value, boolean setPosition) {
        // These formatters use the default locale and time zone, so "d MMMM" prints a localized
        // month name and HH:mm a 24-hour clock.
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDate = new SimpleDateFormat("d MMMM");

        int res;
        String str, strTime, strDate;

        // daysBetween returns 0 when the saved time is earlier on today's calendar day, which
        // selects the "today" string.
        int difDays = daysBetween(time, DateInApp.getInst().getNewDate());

        if (difDays == -1 || difDays == 0)
            strDate = activity.getString(R.string.media_position_channel_today);
        else
            strDate = sdfDate.format(time);

        strTime = sdfTime.format(time);

        str = activity.getString(R.string.media_position_program_server_alien_title, strDate, strTime, number);
        res = R.string.media_position_program_server_alien_message;

        showDialogProgram(activity, player, str,
                res, R.string.media_position_program_server_alien_ok, R.string.media_position_program_server_alien_cancel, value, setPosition);
    }

    /**
     * Builds the same title and message strings as showDialogProgram, but hands them to the
     * listener that can restart the previously played stream.
     */
    private static void showDialogFromOtherChannel(FragmentActivity activity, ChannelPlayer player, Date time, String number, long value,
                                                   boolean mEpgSwitcherOn, String url,
                                                    long playedChannelId , long playedEpgId, int epgType, String channelName) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDate = new SimpleDateFormat("d MMMM");

        int res;
        String str, strTime, strDate;

        int difDays = daysBetween(time, DateInApp.getInst().getNewDate());

        if (difDays == -1 || difDays == 0)
            strDate = activity.getString(R.string.media_position_channel_today);
        else
            strDate = sdfDate.format(time);

        strTime = sdfTime.format(time);

        str = activity.getString(R.string.media_position_program_server_alien_title, strDate, strTime, number);
        res = R.string.media_position_program_server_alien_message;

        showDialogProgramOtherChannel(activity, player, str,
                res, R.string.media_position_program_server_alien_ok, R.string.media_position_program_server_alien_cancel, value, mEpgSwitcherOn, url, playedChannelId , playedEpgId, epgType, channelName);
    }

    /**
     * All stream-restart details are captured as finals so the anonymous listener can use them
     * after this method returns.
     */
    private static void showDialogProgramOtherChannel(FragmentActivity activity, ChannelPlayer player, String message,
                                              int messageRes, int buttonPositive, int buttonNegative,
                                                      final long value, final boolean mEpgSwitcherOn, final String lastUrl,
                                                      final long playedChannelId , final long playedEpgId, final int epgType, final String channelName) {
        ((ABaseMessageActivity) activity).showMessageForMediaPosition(
                message,
                activity.getString(messageRes),
                activity.getString(buttonPositive),
                activity.getString(buttonNegative),
                new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        // Seconds to milliseconds, for example 90 becomes 90000 for startNewUrl.
                        start(value * 1000L);
                    }

                    @Override
                    public void doCancelClick() {
                        // Cancel restarts lastUrl with the captured channel, EPG, type and name,
                        // then seeks by one unit and switches to the play state. Close does the
                        // same.
                        Logger.i("MediaPositionProgramOverAll", "url" + lastUrl);
                        player.startNewUrl(lastUrl, playedChannelId , playedEpgId, epgType, channelName, true, mEpgSwitcherOn,true);
                        player.seekToRelative(1);
                        player.switchToState(Player.MEDIA_PLAYER_STATE_PLAY);
                    }

                    @Override
                    public void doCloseClick() {
                        Logger.i("MediaPositionProgramOverAll", "url" + lastUrl);
                        player.startNewUrl(lastUrl, playedChannelId , playedEpgId, epgType, channelName, true, mEpgSwitcherOn,true);
                        player.seekToRelative(1);
                        player.switchToState(Player.MEDIA_PLAYER_STATE_PLAY);
                    }

                    private void start(long value) {
                        player.startNewUrl(value);
                    }
                });
    }

    /**
     * Same-channel variant: OK starts the stored position in milliseconds. Cancel and close leave
     * the current URL alone and only seek by one unit and play.
     */
    private static void showDialogProgram(FragmentActivity activity, Player player, String message,
                                          int messageRes, int buttonPositive, int buttonNegative,
                                          final long value, final boolean setPosition) {
        ((ABaseMessageActivity) activity).showMessageForMediaPosition(
                message,
                activity.getString(messageRes),
                activity.getString(buttonPositive),
                activity.getString(buttonNegative),
                new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        start(value * 1000L);
                    }

                    // Both handlers cast player to ChannelPlayer, so this overload needs a
                    // ChannelPlayer or the click throws ClassCastException.
                    @Override
                    public void doCancelClick() {
                        ((ChannelPlayer)player).seekToRelative(1);
                        ((ChannelPlayer)player).switchToState(Player.MEDIA_PLAYER_STATE_PLAY);
                    }

                    @Override
                    public void doCloseClick() {
                        ((ChannelPlayer)player).seekToRelative(1);
                        ((ChannelPlayer)player).switchToState(Player.MEDIA_PLAYER_STATE_PLAY);
                    }

                    private void start(long value) {
                        // startNewUrl(long) is the generic Player call, so no cast is needed on
                        // the OK path.
                        player.startNewUrl(value);
                    }
                });
    }
}
