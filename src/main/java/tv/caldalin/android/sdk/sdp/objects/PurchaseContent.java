/*
 * Serializable holder for the content side of a purchase: a string id, a numeric provider id, a
 * quality label and a provider external id, all stored exactly as given.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;

public class PurchaseContent implements Serializable {

    /**
     * id is a String, so values such as "0042" and "42" stay distinct, unlike the Long providerId.
     */
    String id;
    Long providerId;
    String quality;
    String providerExternalId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getProviderExternalId() {
        return providerExternalId;
    }

    public void setProviderExternalId(String providerExternalId) {
        this.providerExternalId = providerExternalId;
    }

    @Override
    public String toString() {
        return "PurchaseContent{" +
                "id='" + id + '\'' +
                ", providerId=" + providerId +
                ", quality='" + quality + '\'' +
                '}';
    }
}
