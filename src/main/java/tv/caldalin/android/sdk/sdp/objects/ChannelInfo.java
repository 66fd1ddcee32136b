/*
 * Holds a channel's id and name, set through its setters; the fields are package-private.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Channel entry of a recommendation list: id and name only.
 */
public class ChannelInfo {
    Long id;
    String name;

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
