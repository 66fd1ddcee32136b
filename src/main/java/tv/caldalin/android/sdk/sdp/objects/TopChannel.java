/*
 * Id and name of one feed channel; both are boxed, so an absent id stays null.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Channel entry of the user feed.
 */
public class TopChannel {
    Long id;
    String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
