/*
 * Read-only: three fields with getters and no setters, filled only by code in this package or by
 * reflection.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;

/**
 * Reminder for a program on a channel at a given time.
 */
public class Reminder {
    Long channelId;
    Long programId;
    Date date;

    public Long getChannelId() {
        return channelId;
    }

    public Long getProgramId() {
        return programId;
    }

    public Date getDate() {
        return date;
    }
}
