/*
 * Shows a dialog that offers to start playback from a saved media position, then starts the player
 * according to the user's choice. The content-type dispatcher picks title, message and button
 * strings from the content type and location type. It formats the saved time as HH:mm and the date
 * either as the "today" string or as "d MMMM", using daysBetween. The two listener helpers show
 * the dialog through the host activity. OK turns the stored seconds into milliseconds, while
 * cancel and close start from 0 or from 1. The channel and movie checks return false without
 * looking anything up.
 */
package tv.caldalin.android.lime.mobile.player;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.smartplayer.player.Player;

public class MediaPositionOverAll {

    private static final int MOVIE_DROP_MEDIA_POSITION_OFFSET_FROM_END_IN_SECONDS = 30;

    /**
     * Chooses the movie dialog text: LOCAL titles carry only the number, SERVER_OWN titles carry
     * date and time, and SERVER_ALIEN titles carry date, time and number.
     */
    public enum LocationType {SERVER_OWN, SERVER_ALIEN, LOCAL};

    /**
     * Returns false for every argument, so no channel dialog is ever shown from here.
     */
    public static boolean isMediaPositionExistChannel
            (FragmentActivity activity, Player player, MediaPositionDomain.ContentType contentType,
             long channelId, int state, boolean addChannelLogo, long startPosition) {
        return false;
    }

    /**
     * Returns false for every argument, so no movie dialog is ever shown from here.
     */
    public static boolean isMediaPositionExistMovie
            (FragmentActivity activity, Player player, MediaPositionDomain.ContentType contentType,
             long movieId, int state, boolean firstPosition, long startPosition) {
        return false;
    }

    /**
     * value is in seconds; the listeners multiply it by 1000 before starting the player. Content
     * types other than PROGRAM and VIDEOMOVIE show nothing and start nothing.
     */
    private static void showDialog(FragmentActivity activity, Player player, MediaPositionDomain.ContentType contentType,
                                            LocationType locationType, Date time, String number, long value, boolean setPosition) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDate = new SimpleDateFormat("d MMMM");

        int res;
        String str, strTime, strDate;

        switch (contentType) {
            case PROGRAM: {
                // Gives 0 for a saved time earlier on the current calendar day, for example 08:00
                // against 09:00 the same day. That result selects the "today" string below.
                int difDays = daysBetween(time, DateInApp.getInst().getNewDate());

                if (difDays == -1 || difDays == 0)
                    strDate = activity.getString(R.string.media_position_channel_today);
                else
                    strDate = sdfDate.format(time);

                strTime = sdfTime.format(time);

                str = activity.getString(R.string.media_position_program_server_alien_title, strDate, strTime, number);
                res = R.string.media_position_program_server_alien_message;

                // Program positions go through the program helper, whose cancel and close start at
                // 1 rather than 0.
                showDialogProgram(activity, player, str,
                        res, R.string.media_position_program_server_alien_ok, R.string.media_position_program_server_alien_cancel, value, setPosition);
                break;
            }
            case VIDEOMOVIE: {
                // A local position builds its title from the number alone, so the date and time
                // are not formatted on this path.
                if (locationType == LocationType.LOCAL) {
                    str = activity.getString(R.string.media_position_movie_local_title, number);
                    res = R.string.media_position_movie_local_message;

                    showDialog(activity, player, str,
                            res, R.string.media_position_movie_local_ok, R.string.media_position_movie_local_cancel, value, setPosition);
                    break;
                } else {
                    int difDays = daysBetween(time, DateInApp.getInst().getNewDate());

                    if (difDays == -1 || difDays == 0)
                        strDate = activity.getString(R.string.media_position_channel_today);
                    else
                        strDate = sdfDate.format(time);

                    strTime = sdfTime.format(time);

                    if (locationType == LocationType.SERVER_OWN) {
                        str = activity.getString(R.string.media_position_movie_server_own_title, strDate, strTime);
                        res = R.string.media_position_movie_server_own_message;

                        showDialog(activity, player, str,
                                res, R.string.media_position_movie_server_own_ok, R.string.media_position_movie_server_own_cancel, value, setPosition);
                    } else {
                        str = activity.getString(R.string.media_position_movie_server_alien_title, strDate, strTime, number);
                        res = R.string.media_position_movie_server_alien_message;

                        showDialog(activity, player, str,
                                res, R.string.media_position_movie_server_alien_ok, R.string.media_position_movie_server_alien_cancel, value, setPosition);
                    }
                }
                break;
            }
            // Nothing is shown here, so the caller gets no player start from this method.
            default: {
                break;
            }
        }
    }

    /**
     * The activity must be an ABaseMessageActivity, otherwise the cast throws ClassCastException
     * before any dialog appears.
     */
    private static void showDialog(FragmentActivity activity, Player player, String message,
                            int messageRes, int buttonPositive, int buttonNegative, final long value, final boolean setPosition) {
        ((ABaseMessageActivity) activity).showMessageForMediaPosition(
                message,
                activity.getString(messageRes),
                activity.getString(buttonPositive),
                activity.getString(buttonNegative),
                new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        // Converts seconds to milliseconds, for example a saved 754 becomes
                        // 754000.
                        start(value * 1000L);
                    }

                    @Override
                    public void doCancelClick() {
                        start(0);
                    }

                    @Override
                    public void doCloseClick() {
                        start(0);
                    }

                    // setPosition decides between startFirstUrl and startNewUrl. Both receive the
                    // same millisecond value.
                    private void start(long value) {
                        if (setPosition)
                            player.startFirstUrl(value);
                        else
                            player.startNewUrl(value);
                    }
                });
    }

    /**
     * Program variant: it always calls startNewUrl, and cancel or close pass 1 instead of 0.
     */
    private static void showDialogProgram(FragmentActivity activity, Player player, String message,
                                   int messageRes, int buttonPositive, int buttonNegative, final long value, final boolean setPosition) {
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

                    @Override
                    public void doCancelClick() {
                        start(1L);
                    }

                    @Override
                    public void doCloseClick() {
                        start(1L);
                    }

                    private void start(long value) {
                        player.startNewUrl(value);
                    }
                });
    }

    /**
     * Steps d1 forward one day at a time while it is before d2. It counts a step only when the
     * weekdays of d1 and d2 differ. Mon 10:00 to Thu 09:00 counts Mon, Tue and Wed, giving 3. Mon
     * 22:00 to Tue 09:00 gives 1. A d1 at or after d2 gives 0.
     */
    public static int daysBetween(Date d1, Date d2){
        int daysdiff = 0;
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);

        while (c1.before(c2)) {
            // Because days are compared by weekday rather than by elapsed time, a start later in
            // the day than d2 still counts its own day. When d1 reaches d2's weekday, that step
            // adds nothing.
            if (c1.get(Calendar.DAY_OF_WEEK) != c2.get(Calendar.DAY_OF_WEEK))
                daysdiff++;
            c1.add(Calendar.DATE,1);
        }
        return daysdiff;
    }
}
