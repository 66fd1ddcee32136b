/*
 * Describes one service of the account with its display data, price, subscription rules, validity
 * dates, state flags, type and parent services. The class has no logic: each method reads or
 * writes one field, every value is null until set, and the parents list is kept by reference.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;
import java.util.List;

/**
 * Service (package) of the account: channel packages, timeshift and NPVR packages, VOD services.
 */
public class Service {
    Long id;
    String name;
    String description;
    String logo;
    String banner;
    /**
     * linkId, subscribeType and hasSubscribeOptions have setters but no getters here.
     */
    Integer linkId;
    /**
     * Whether the service can be subscribed to is a Boolean and may be null, so callers must check
     * before unboxing.
     */
    Boolean canBeSubscribed;
    /**
     * Price is an Integer with no currency or unit applied here.
     */
    Integer price;
    /**
     * Start and end are stored by reference; nothing checks their order.
     */
    Date startDate;
    Date endDate;
    String subscribeType;
    Boolean accessByLock;
    /**
     * active and isInvisible are separate flags; neither is derived from the dates.
     */
    Boolean active;
    /**
     * The field keeps the is prefix, so its accessors are getIsInvisible and setIsInvisible.
     */
    Boolean isInvisible;
    Boolean hasSubscribeOptions;
    /**
     * The service kind comes only from this type; no other field is derived from it.
     */
    ServiceType type;
    String externalId;
    /**
     * Parent service ids as given; a null list is not turned into an empty one.
     */
    List<Long> parents;
    /**
     * Delivery rule is a free String, not validated here.
     */
    String contentDeliveryRule;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setLinkId(Integer linkId) {
        this.linkId = linkId;
    }

    public Boolean getCanBeSubscribed() {
        return canBeSubscribed;
    }

    public void setCanBeSubscribed(Boolean canBeSubscribed) {
        this.canBeSubscribed = canBeSubscribed;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setSubscribeType(String subscribeType) {
        this.subscribeType = subscribeType;
    }

    public Boolean getAccessByLock() {
        return accessByLock;
    }

    public void setAccessByLock(Boolean accessByLock) {
        this.accessByLock = accessByLock;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getIsInvisible() {
        return isInvisible;
    }

    public void setIsInvisible(Boolean isInvisible) {
        this.isInvisible = isInvisible;
    }

    public void setHasSubscribeOptions(Boolean hasSubscribeOptions) {
        this.hasSubscribeOptions = hasSubscribeOptions;
    }

    public ServiceType getType() {
        return type;
    }

    public void setType(ServiceType type) {
        this.type = type;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public List<Long> getParents() {
        return parents;
    }

    public void setParents(List<Long> parents) {
        this.parents = parents;
    }

    public String getContentDeliveryRule() {
        return contentDeliveryRule;
    }

    public void setContentDeliveryRule(String contentDeliveryRule) {
        this.contentDeliveryRule = contentDeliveryRule;
    }
}
