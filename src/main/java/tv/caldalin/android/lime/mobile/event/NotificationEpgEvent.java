/*
 * Event carrying only a channel id for its subscribers.
 */
package tv.caldalin.android.lime.mobile.event;

public class NotificationEpgEvent {
    public long channelId;

    public NotificationEpgEvent(long channelId){
        this.channelId = channelId;

    }
}
