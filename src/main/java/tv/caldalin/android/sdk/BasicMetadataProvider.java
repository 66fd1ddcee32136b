/*
 * Holds client settings that callers read through the IMetadataProvider getters. Each constructor
 * fills a subset of these settings, and setters can change some of them later. Fields that no
 * constructor argument covers keep their defaults: device type "IPAD", app version "1.0.0" and
 * language "ru". The endpoint can only be set through setEndpoint.
 */
package tv.caldalin.android.sdk;

import tv.caldalin.android.sdk.sdp.objects.Language;

public class BasicMetadataProvider implements IMetadataProvider {
    /**
     * These fields are package-private. Any field that neither a constructor nor a setter assigns
     * stays null.
     */
    String uid, deviceType = "IPAD", appVersion = "1.0.0", endpoint, serverAddress, servicePath, format;
    Language language = new Language("ru");

    public BasicMetadataProvider() {}

    public BasicMetadataProvider(String deviceType) {
        this.deviceType = deviceType;
        // Only this constructor supplies a default format; the no-argument constructor leaves
        // format null.
        this.format = "json";
    }

    public BasicMetadataProvider(String uid, String deviceType, String format) {
        this.uid = uid;
        this.deviceType = deviceType;
        this.format = format;
    }

    public BasicMetadataProvider(String uid, String deviceType, String format, String serverAddress, String servicePath) {
        this.uid = uid;
        this.deviceType = deviceType;
        this.format = format;
        this.serverAddress = serverAddress;
        this.servicePath = servicePath;
    }

    public BasicMetadataProvider(
            String uid,
            String deviceType,
            String format,
            String serverAddress,
            String servicePath,
            Language language
    ) {
        this.uid = uid;
        this.deviceType = deviceType;
        this.format = format;
        this.serverAddress = serverAddress;
        this.servicePath = servicePath;
        // If language is null, the call language.getName() in initLocale throws a
        // NullPointerException.
        this.language = language;
    }

    @Override
    public String getUID() {
        return this.uid;
    }

    @Override
    public String getDeviceType() {
        return this.deviceType;
    }

    @Override
    public String getAppVersion() {
        return this.appVersion;
    }

    @Override
    public String getFormat() {
        return this.format;
    }

    @Override
    public String getServiceEndpoint() {
        return this.endpoint;
    }

    @Override
    public String getServerAddress() {
        return this.serverAddress;
    }

    @Override
    public String getServicePath() {
        return this.servicePath;
    }

    @Override
    public Language getLanguage() {
        return this.language;
    }

    @Override
    public String initLocale() {
        // Reads the current language field, so a later setLanguage call changes what this returns.
        return language.getName();
    }

    @Override
    public Boolean authorizeLogic(Boolean bForce) {
        // Ignores bForce and returns false in every case.
        return false;
    }

    @Override
    public boolean getSkipNetworkConfigOnError() {
        return true;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }
}
