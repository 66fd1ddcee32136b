/*
 * Holds app settings as nullable fields: four nested groups of public fields, a set of public
 * top-level fields, and a few private strings behind getters and setters. The nested group objects
 * are created with each instance and their references are final, so callers can write into them
 * without a null check. Only their members start as null. Nothing here parses or checks values, so
 * each reader chooses its own default for an unset field.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the app sent by the SDP (device/getSettings) and the device manager. Every value is
 * optional: a value the server does not send stays null (the nested groups are always there, with
 * null members).
 */
public class DeviceSetting {

    /**
     * Player tuning for dynamic (live) manifests.
     */
    public static class PlayerSettings {
        /**
         * Boxed flags and numbers: null means unset, so unbox them only after a null check.
         */
        public Boolean accumulateDynamicManifest;
        public Long accumulateDynamicManifestDurationMs;
        public Long accumulateDynamicManifestThresholdUs;
    }

    /**
     * How the app offers payment: the rule, and the text and image shown with it.
     */
    public static class PaymentSettings {
        /**
         * Each text comes as a plain field and a field with the Ru suffix; the caller picks
         * between them.
         */
        public Integer paymentRule;
        public String paymentText;
        public String paymentTextRu;
        public String paymentImage;
    }

    /**
     * Login help site per language ("en", "el"), or for all languages ("all").
     */
    public static class LoginHelpUrlsSettings {
        /**
         * Starts as an empty HashMap, so a lookup for a missing language returns null instead of
         * failing on a null map. The field is not final and can be replaced.
         */
        public Map<String, String> loginHelpUrl = new HashMap<>();
    }

    /**
     * Names shown for the bitrates.
     */
    public static class BitrateAliasesSettings {
        /**
         * Held as single strings; this class does not split or parse them.
         */
        public String bitrateAliases;
        public String bitrateAliasesRu;
    }

    /**
     * These strings are private with accessors, unlike the public fields below, and they start as
     * null.
     */
    private String megogoDeviceName;
    private String megogoSalt;
    private String megogoPrivateKey;
    private String megogoHost;
    private String megogoPartnerKey;
    private String megogoPublicKey;
    private String liveGamesPath;

    /**
     * Final references, so the groups are never replaced; only their members change.
     */
    public final PlayerSettings playerSettings = new PlayerSettings();
    public final PaymentSettings paymentSettings = new PaymentSettings();
    public final LoginHelpUrlsSettings loginHelpUrlsSettings = new LoginHelpUrlsSettings();
    public final BitrateAliasesSettings bitrateAliasesSettings = new BitrateAliasesSettings();

    /**
     * Boxed: null means the value was not sent, which differs from false or 0.
     */
    public Boolean logoutOneDeviceEnabled;
    public Boolean playerGesturesEnabled;
    public Boolean isUseSmartMedia;
    public Integer nonSkipableAdvInterval;
    public Boolean visibleNonSkipableAdvIntervalProgress;
    public Integer subtitlesBottomMarginDp;
    /**
     * Colour as text and opacity as a number; converting them is left to the reader.
     */
    public String subtitlesBackgroundStyleColor;
    public Integer subtitlesBackgroundStyleOpacity;
    public String defaultStreamLanguage;
    public Boolean streamLanguageVisible;
    public Boolean subtitlesVisible;
    public Boolean autoCurrentBitrateVisible;
    /**
     * Separate estimates for the two connection types, both null until set.
     */
    public Integer defaultBandwidthEstimateCellular;
    public Integer defaultBandwidthEstimateWiFi;
    public Boolean pinOnSwipeEnabled;
    public Boolean isPlayingBlockedByScreen;
    public Boolean resetSkipAdvertTimeoutOnSwitch;
    public Boolean ignoreSkipAdvertTimeoutForPl;
    public Boolean screenRecordDisabled;
    public Boolean useOldNpvr;
    public Boolean seasonNameDisplayed;
    public Boolean denyPlayingLiveOutsideNetwork;
    public Integer streamMinDelayOutsideNetwork;

    public String getMegogoDeviceName() {
        return megogoDeviceName;
    }

    public void setMegogoDeviceName(String megogoDeviceName) {
        this.megogoDeviceName = megogoDeviceName;
    }

    public String getMegogoSalt() {
        return megogoSalt;
    }

    public void setMegogoSalt(String megogoSalt) {
        this.megogoSalt = megogoSalt;
    }

    public String getMegogoPrivateKey() {
        return megogoPrivateKey;
    }

    public void setMegogoPrivateKey(String megogoPrivateKey) {
        this.megogoPrivateKey = megogoPrivateKey;
    }

    public String getMegogoHost() {
        return megogoHost;
    }

    public void setMegogoHost(String megogoHost) {
        this.megogoHost = megogoHost;
    }

    public String getMegogoPartnerKey() {
        return megogoPartnerKey;
    }

    public void setMegogoPartnerKey(String megogoPartnerKey) {
        this.megogoPartnerKey = megogoPartnerKey;
    }

    public String getMegogoPublicKey() {
        return megogoPublicKey;
    }

    public void setMegogoPublicKey(String megogoPublicKey) {
        this.megogoPublicKey = megogoPublicKey;
    }

    public String getLiveGamesPath() {
        return liveGamesPath;
    }

    public void setLiveGamesPath(String liveGamesPath) {
        this.liveGamesPath = liveGamesPath;
    }
}
