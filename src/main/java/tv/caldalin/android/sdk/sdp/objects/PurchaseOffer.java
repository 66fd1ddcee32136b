/*
 * Describes one buy or rent option: its id, name and type, service, price and duration,
 * subscription option, activity flag and the content it covers.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Offer to buy or rent a content item.
 */
public class PurchaseOffer {
    Long id;
    String name;
    String type;
    Long serviceId;
    /**
     * Price is an Integer with no currency or unit applied here; null until set.
     */
    Integer price;
    /**
     * Duration is a Long stored as given; this class derives no end date from it.
     */
    Long duration;
    /**
     * est, subscribeOptionsName and assetId have setters only.
     */
    Boolean est;
    Integer subscribeOptionsId;
    String subscribeOptionsName;
    Boolean active;
    Integer assetId;
    /**
     * content describes what is sold; contentParent, which has only a setter, is a separate link
     * not derived from it.
     */
    PurchaseOfferContentInfo content;
    ContentParentInfo contentParent;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setEst(Boolean est) {
        this.est = est;
    }

    public Integer getSubscribeOptionsId() {
        return subscribeOptionsId;
    }

    public void setSubscribeOptionsId(Integer subscribeOptionsId) {
        this.subscribeOptionsId = subscribeOptionsId;
    }

    public void setSubscribeOptionsName(String subscribeOptionsName) {
        this.subscribeOptionsName = subscribeOptionsName;
    }

    /**
     * Returns the boxed Boolean, so it can be null; using it directly in a condition then throws
     * NullPointerException.
     */
    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setAssetId(Integer assetId) {
        this.assetId = assetId;
    }

    public PurchaseOfferContentInfo getContent() {
        return content;
    }

    public void setContent(PurchaseOfferContentInfo content) {
        this.content = content;
    }

    public void setContentParent(ContentParentInfo contentParent) {
        this.contentParent = contentParent;
    }
}
