/*
 * Mutable value object for one purchase record: date, ids, description, purchase and service
 * types, donee account and profile, price and payment id. Unlike Profile, equality here is
 * structural: equals and hashCode both cover all eleven fields null-safely, so two records are
 * equal only when every field matches, and the two methods stay consistent as long as they list
 * the same fields.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;

public class Purchase {

    /**
     * Date is mutable and getDate returns the stored object, so changing that Date, or any other
     * field, after the purchase is placed in a hash-based collection changes its hash and its
     * equality.
     */
    Date date;
    Long id;
    Long contentId;
    String description;
    PurchaseType type;
    String doneeAccount;
    Long doneeProfileId;
    Long contentTypeId;
    ServiceType serviceType;
    /**
     * price is a Long here, while PurchaseAvailable stores its price as an Integer; these classes
     * do no conversion between the two.
     */
    Long price;
    Long paymentId;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PurchaseType getType() {
        return type;
    }

    public void setType(PurchaseType type) {
        this.type = type;
    }

    public String getDoneeAccount() {
        return doneeAccount;
    }

    public void setDoneeAccount(String doneeAccount) {
        this.doneeAccount = doneeAccount;
    }

    public Long getDoneeProfileId() {
        return doneeProfileId;
    }

    public void setDoneeProfileId(Long doneeProfileId) {
        this.doneeProfileId = doneeProfileId;
    }

    public Long getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(Long contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    @Override
    public String toString() {
        return "PurchaseAvailable{" +
                "date=" + date +
                ", id=" + id +
                ", contentId=" + contentId +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", doneeAccount='" + doneeAccount + '\'' +
                ", doneeProfileId=" + doneeProfileId +
                ", contentTypeId=" + contentTypeId +
                ", serviceType='" + serviceType + '\'' +
                ", price=" + price +
                ", paymentId=" + paymentId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class must match exactly, so a subclass instance is never equal to a Purchase.
        if (o == null || getClass() != o.getClass()) return false;

        Purchase purchase = (Purchase) o;

        // Each check is null-safe: a null field matches only a null field on the other side, and
        // the first mismatch returns false at once.
        if (date != null ? !date.equals(purchase.date) : purchase.date != null) return false;
        if (id != null ? !id.equals(purchase.id) : purchase.id != null) return false;
        if (contentId != null ? !contentId.equals(purchase.contentId) : purchase.contentId != null)
            return false;
        if (description != null ? !description.equals(purchase.description) : purchase.description != null)
            return false;
        if (type != null ? !type.equals(purchase.type) : purchase.type != null) return false;
        if (doneeAccount != null ? !doneeAccount.equals(purchase.doneeAccount) : purchase.doneeAccount != null)
            return false;
        if (doneeProfileId != null ? !doneeProfileId.equals(purchase.doneeProfileId) : purchase.doneeProfileId != null)
            return false;
        if (contentTypeId != null ? !contentTypeId.equals(purchase.contentTypeId) : purchase.contentTypeId != null)
            return false;
        if (serviceType != null ? !serviceType.equals(purchase.serviceType) : purchase.serviceType != null)
            return false;
        if (price != null ? !price.equals(purchase.price) : purchase.price != null) return false;
        // The negated ternary returns true only when paymentId also matches, after all ten earlier
        // fields have passed.
        return !(paymentId != null ? !paymentId.equals(purchase.paymentId) : purchase.paymentId != null);

    }

    @Override
    public int hashCode() {
        // Folds the fields with the usual 31 multiplier in the same order as equals, with 0
        // standing for a null field. For example, with only paymentId set to 5, every earlier step
        // stays 0 and the result is 31*0 + 5 = 5; larger values wrap around on int overflow, as
        // Java int arithmetic does.
        int result = date != null ? date.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (contentId != null ? contentId.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (doneeAccount != null ? doneeAccount.hashCode() : 0);
        result = 31 * result + (doneeProfileId != null ? doneeProfileId.hashCode() : 0);
        result = 31 * result + (contentTypeId != null ? contentTypeId.hashCode() : 0);
        result = 31 * result + (serviceType != null ? serviceType.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (paymentId != null ? paymentId.hashCode() : 0);
        return result;
    }
}
