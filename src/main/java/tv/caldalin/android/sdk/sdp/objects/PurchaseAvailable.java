/*
 * Serializable holder for one purchase entry: offer and service ids, a type string, price, usage
 * discriminator, usage, start and end times, profile id, duration, an est flag and the
 * PurchaseContent it refers to. The accessors store and return values unchanged, and every field
 * type, PurchaseContent included, is itself serializable, so a whole instance can be written with
 * Java serialization.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.Date;

public class PurchaseAvailable implements Serializable {

    Long id;
    Long purchaseOfferId;
    String type;
    Long serviceId;
    /**
     * price is a boxed Integer, so an unset price reads as null rather than 0, and a caller that
     * unboxes it must check for null first.
     */
    Integer price;
    String usageDiscriminator;
    /**
     * The Date fields are handed out by reference, so a caller that changes a returned Date also
     * changes this object's state.
     */
    Date usageTime;
    Date startTime;
    Date endTime;
    Long profileId;
    Integer duration;
    Boolean est;
    /**
     * content holds a separate PurchaseContent object by reference; setContent stores the given
     * instance without copying it.
     */
    PurchaseContent content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPurchaseOfferId() {
        return purchaseOfferId;
    }

    public void setPurchaseOfferId(Long purchaseOfferId) {
        this.purchaseOfferId = purchaseOfferId;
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

    public String getUsageDiscriminator() {
        return usageDiscriminator;
    }

    public void setUsageDiscriminator(String usageDiscriminator) {
        this.usageDiscriminator = usageDiscriminator;
    }

    public Date getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(Date usageTime) {
        this.usageTime = usageTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Boolean getEst() {
        return est;
    }

    public void setEst(Boolean est) {
        this.est = est;
    }

    public PurchaseContent getContent() {
        return content;
    }

    public void setContent(PurchaseContent content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Debug string that prints content through PurchaseContent's toString and the three dates
        // through Date.toString, which formats them in the default time zone.
        return "PurchaseAvailable{" +
                "id=" + id +
                ", purchaseOfferId=" + purchaseOfferId +
                ", type='" + type + '\'' +
                ", serviceId=" + serviceId +
                ", price=" + price +
                ", usageDiscriminator='" + usageDiscriminator + '\'' +
                ", usageTime=" + usageTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", profileId=" + profileId +
                ", duration=" + duration +
                ", est=" + est +
                ", content=" + content +
                '}';
    }
}
