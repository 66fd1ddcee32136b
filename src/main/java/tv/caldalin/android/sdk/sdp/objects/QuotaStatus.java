/*
 * Reports a service's recording quota as a limit, a used amount, two flags and a list of device
 * types.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * NPVR recording quota of a service.
 */
public class QuotaStatus {
    Integer serviceId;
    /**
     * quotaEnabled is an Integer, not a Boolean, and carries no meaning assigned here.
     */
    Integer quotaEnabled;
    /**
     * Limit and used amount are separate Longs; remaining space is not computed here and both may
     * be null.
     */
    Long quotaLimit;
    Long quotaUsed;
    /**
     * quotaUnlimited is a separate flag; nothing ties it to quotaLimit.
     */
    Boolean quotaUnlimited;
    /**
     * Device types as strings, kept by reference.
     */
    List<String> unsupportedDeviceTypes;

    public Integer getServiceId() {
        return serviceId;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public Integer getQuotaEnabled() {
        return quotaEnabled;
    }

    public void setQuotaEnabled(Integer quotaEnabled) {
        this.quotaEnabled = quotaEnabled;
    }

    public Long getQuotaLimit() {
        return quotaLimit;
    }

    public void setQuotaLimit(Long quotaLimit) {
        this.quotaLimit = quotaLimit;
    }

    public Long getQuotaUsed() {
        return quotaUsed;
    }

    public void setQuotaUsed(Long quotaUsed) {
        this.quotaUsed = quotaUsed;
    }

    public Boolean getQuotaUnlimited() {
        return quotaUnlimited;
    }

    public void setQuotaUnlimited(Boolean quotaUnlimited) {
        this.quotaUnlimited = quotaUnlimited;
    }

    public List<String> getUnsupportedDeviceTypes() {
        return unsupportedDeviceTypes;
    }

    public void setUnsupportedDeviceTypes(List<String> unsupportedDeviceTypes) {
        this.unsupportedDeviceTypes = unsupportedDeviceTypes;
    }
}
