/*
 * Holds the account data for an authorized device as a mutable bean. Every field is a boxed type,
 * so a value the reply leaves out stays null instead of turning into 0 or false. locationId and
 * homeNetwork are public and can be read or written directly. The other fields are package-private
 * and are reached through the accessors. The state is held as a ServiceAccountState constant, not
 * as the raw text.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Account of the authorized device, as returned by device/authorize.
 */
public class ServiceAccount {
    /**
     * Public, unlike the other fields, so a caller may assign it directly or through
     * setLocationId; both write the same field.
     */
    public Long locationId;
    /**
     * A boxed Boolean, so null means the reply said nothing. Unboxing a null into a boolean
     * throws, so callers must check for null before testing it.
     */
    public Boolean homeNetwork;

    String macAddress;
    String serviceAccountNumber;
    /**
     * Stays null until it is set. ServiceAccountState.fromString never returns null, so a state
     * filled in through it is at worst NOTFOUND.
     */
    ServiceAccountState serviceAccountState;
    String deviceType;
    Integer deviceTypeId;
    Long productOfferId;
    String login;
    String password;
    Boolean multiroom;
    Long unixtime;
    Currency currency;
    Boolean isTest;
    Boolean isOss;
    String statusMessage;
    Long cityId;
    Boolean needLatestAppVersion;

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getServiceAccountNumber() {
        return serviceAccountNumber;
    }

    public void setServiceAccountNumber(String serviceAccountNumber) {
        this.serviceAccountNumber = serviceAccountNumber;
    }

    public ServiceAccountState getServiceAccountState() {
        return serviceAccountState;
    }

    public void setServiceAccountState(ServiceAccountState serviceAccountState) {
        this.serviceAccountState = serviceAccountState;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public Long getProductOfferId() {
        return productOfferId;
    }

    public void setProductOfferId(Long productOfferId) {
        this.productOfferId = productOfferId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getMultiroom() {
        return multiroom;
    }

    public void setMultiroom(Boolean multiroom) {
        this.multiroom = multiroom;
    }

    public Long getUnixtime() {
        return unixtime;
    }

    public void setUnixtime(Long unixtime) {
        this.unixtime = unixtime;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /**
     * Returns the boxed value as stored, so a null must be handled before using it as a condition.
     */
    public Boolean getIsTest() {
        return isTest;
    }

    public void setIsTest(Boolean isTest) {
        this.isTest = isTest;
    }

    public Boolean getIsOss() {
        return isOss;
    }

    public void setIsOss(Boolean isOss) {
        this.isOss = isOss;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public Boolean getNeedLatestAppVersion() {
        return needLatestAppVersion;
    }

    public void setNeedLatestAppVersion(Boolean needLatestAppVersion) {
        this.needLatestAppVersion = needLatestAppVersion;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }
}
