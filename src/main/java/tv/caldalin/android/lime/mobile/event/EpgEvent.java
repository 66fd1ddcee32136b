/*
 * Event pairing a channel id with a flag saying whether a double click caused it.
 */
package tv.caldalin.android.lime.mobile.event;

public class EpgEvent {
    public long channelId;
    public boolean doubleClick;

    public EpgEvent(long channelId, boolean doubleClick){
        this.channelId = channelId;
        this.doubleClick = doubleClick;
    }
}
