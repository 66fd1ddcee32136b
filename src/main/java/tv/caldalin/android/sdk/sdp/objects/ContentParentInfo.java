/*
 * Public fields with no accessors; id is text, while providerId is a number.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Parent (e.g. the series or season) of the content that a purchase offer sells.
 */
public class ContentParentInfo {
    public String id;
    public Long providerId;
    public String contentType;
}
