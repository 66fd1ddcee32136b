/*
 * Event describing a channel selection: the channel, a duration, what the player should do, and
 * the category and list position it came from.
 */
package tv.caldalin.android.lime.mobile.event;

public class SelectedChannelEvent {
    public long channelId;
    public int duration;
    public int actionPlayer;
    public long categoryId;
    public int channelPosition;
    public boolean isAccessGranted = false;

    /**
     * These are the intended values for actionPlayer, but nothing in this class checks that a
     * passed value is one of them.
     */
    public static final int START_PLAYER_YES = 0;
    public static final int START_PLAYER_NO = 1;
    public static final int PLAYER_DISABLE = 2;

    public SelectedChannelEvent(long channelId, int duration, int actionPlayer, long categoryId, int channelPosition, boolean isAccessGranted){
        this.channelId = channelId;
        this.duration = duration;
        this.actionPlayer = actionPlayer;
        this.categoryId = categoryId;
        this.channelPosition = channelPosition;
        this.isAccessGranted = isAccessGranted;
    }

    /**
     * Same as the full constructor, with isAccessGranted forced to false.
     */
    public SelectedChannelEvent(long channelId, int duration, int actionPlayer, long categoryId, int channelPosition){
        this(channelId, duration, actionPlayer, categoryId, channelPosition, false);
    }

    /**
     * Leaves categoryId and channelPosition at 0 and isAccessGranted false.
     */
    public SelectedChannelEvent(long channelId, int duration, int actionPlayer){
        this.channelId = channelId;
        this.duration = duration;
        this.actionPlayer = actionPlayer;
    }
}
