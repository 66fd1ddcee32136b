/*
 * Serializable holder for one NPVRRecord: uid, usage time, service id, status, the EPG entry it
 * refers to, quota and validity data, a program URL, two minute offsets and a list of unsupported
 * device types. The accessors store and return values as given, assigning references directly with
 * no checks or copying.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing a record requires every non-null field value to be serializable too, so writing
 * fails with NotSerializableException if the EPG object or the list implementation is not. With no
 * serialVersionUID declared, the runtime derives one from the class shape, so adding or removing
 * fields can make records serialized earlier unreadable.
 */
public class NPVRRecord implements Serializable {

    String uid;
    Long usageTime;
    Long serviceId;
    Integer status;
    EPG epg;
    Boolean quotaTimeoutUnlimited;
    Long validToDate;
    String dvrProgramUrl;
    /**
     * incMin and decMin are primitive ints, so an unset value reads as 0, unlike the boxed fields,
     * which read as null.
     */
    int incMin;
    int decMin;
    List<String> unsupportedDeviceTypes;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Long getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(Long usageTime) {
        this.usageTime = usageTime;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public EPG getEpg() {
        return epg;
    }

    public void setEpg(EPG epg) {
        this.epg = epg;
    }

    public Boolean getQuotaTimeoutUnlimited() {
        return quotaTimeoutUnlimited;
    }

    public void setQuotaTimeoutUnlimited(Boolean quotaTimeoutUnlimited) {
        this.quotaTimeoutUnlimited = quotaTimeoutUnlimited;
    }

    public Long getValidToDate() {
        return validToDate;
    }

    public void setValidToDate(Long validToDate) {
        this.validToDate = validToDate;
    }

    public String getDvrProgramUrl() {
        return dvrProgramUrl;
    }

    public void setDvrProgramUrl(String dvrProgramUrl) {
        this.dvrProgramUrl = dvrProgramUrl;
    }

    public void setIncMin(int incMin) {
        this.incMin = incMin;
    }

    public void setDecMin(int decMin) {
        this.decMin = decMin;
    }

    public int getIncMin() {
        return incMin;
    }

    public int getDecMin() {
        return decMin;
    }

    public void setUnsupportedDeviceTypes(List<String> unsupportedDeviceTypes) {
        this.unsupportedDeviceTypes = unsupportedDeviceTypes;
    }

    public List<String> getUnsupportedDeviceTypes() {
        return unsupportedDeviceTypes;
    }

    @Override
    public String toString() {
        return "NPVRRecord{" +
                "uid='" + uid + '\'' +
                ", usageTime=" + usageTime +
                ", serviceId=" + serviceId +
                ", status=" + status +
                ", epg=" + epg +
                ", quotaTimeoutUnlimited=" + quotaTimeoutUnlimited +
                ", validToDate=" + validToDate +
                ", dvrProgramUrl='" + dvrProgramUrl + '\'' +
                ", incMin=" + incMin +
                ", decMin=" + decMin +
                '}';
    }
}
