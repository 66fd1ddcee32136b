/*
 * Holds a channel id and a program id with setters only; code in this package can read the fields
 * directly.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Reference from a meta content item to a program on a channel.
 */
public class ProgramInfo {
    Long channelId;
    Long programId;

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public void setProgramId(Long programId) {
        this.programId = programId;
    }
}
