/*
 * Holds four fields; id and providerId are written through setters, while contentId and
 * contentType are public and set directly.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Content that a purchase offer sells: the provider's content id and type, and the SDP content
 * id.
 */
public class PurchaseOfferContentInfo {
    String id;
    Long providerId;
    public Long contentId;
    public String contentType;

    public void setId(String id) {
        this.id = id;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }
}
