/*
 * Builds a DeviceSetting from up to two JSON sources. The backend's device/getSettings reply is
 * parsed first, and any failure there ends the call with TransportException. Next the device
 * manager is asked for a config location through getSettingsPath. If it answers with code 0 and a
 * non-empty path, networkConfig.cfg at that location is parsed into the same object, so keys it
 * repeats override the backend values. parse assigns only fields whose keys are present, and
 * jsonObjectFromStream reads a whole stream into one JSONObject.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;

public class SettingDAO extends BasicDAO implements ISettingDAO {

    public SettingDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public DeviceSetting getDeviceSettings(String host, String version) throws SdkException {
        // Both queries are prepared up front; only the device-manager query carries the board, uid
        // and version parameters.
        URIBuilder sdpSettingPathBuilder = new URIBuilder("device/getSettings");

        URIBuilder deviceManagerSettingPathBuilder = new URIBuilder("getSettingsPath");
        deviceManagerSettingPathBuilder.addParameter("board", metadataProvider.getDeviceType());
        deviceManagerSettingPathBuilder.addParameter("uid", host);
        deviceManagerSettingPathBuilder.addParameter("version", version);

        // One object receives both parse passes, so fields set by the first pass keep their values
        // unless the second pass contains the same key.
        final DeviceSetting settings = new DeviceSetting();

        InputStream inputStream = null;
        try {
            // This first fetch is required: an IO or JSON failure is logged and rethrown, and the
            // device-manager step never runs.
            try {
                inputStream = sendQueryToSdp(sdpSettingPathBuilder.toString());
                parse(inputStream, settings);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                throw new TransportException(e);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }

            // Settings from the device manager's network config, if any, are applied on top; failures are ignored
            InputStream settingPathResponseStream = null;
            try {
                settingPathResponseStream = sendQueryToDeviceManager(deviceManagerSettingPathBuilder.toString());
                JSONObject settingPathSuccessData = jsonObjectFromStream(settingPathResponseStream);
                // getString and getInt throw JSONException when a key is absent. That exception
                // lands in the catch below, which leaves the backend settings as the result.
                String path = settingPathSuccessData.getString("path");
                int code = settingPathSuccessData.getInt("code");
                if (code == 0 && !TextUtils.isEmpty(path)) {
                    // Normalises the location so the file name appends cleanly, for example "cfg"
                    // becomes "cfg/networkConfig.cfg".
                    if (!path.endsWith("/")) {
                        path += "/";
                    }
                    inputStream = sendQuery(path + "networkConfig.cfg");
                    // If this second parse fails partway, fields assigned before the failure stay
                    // in settings, because the object is not reset.
                    parse(inputStream, settings);
                }
            } catch (Exception e) {
                // Every failure in this optional step is only logged, so getDeviceSettings still
                // returns the backend settings.
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(settingPathResponseStream);
            }
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return settings;
    }

    /**
     * Reads the "result" object and copies each known key into deviceSettings. A missing "result"
     * throws JSONException. Every key is checked with has() before its opt* call, so absent keys
     * leave earlier values in place. A present value that cannot be coerced to the expected type
     * yields the opt* default (false, 0 or an empty string) instead of failing.
     */
    private void parse(InputStream in, DeviceSetting deviceSettings) throws IOException, JSONException {
        JSONObject json = jsonObjectFromStream(in).getJSONObject("result");

        // These top-level strings go through setters; most other fields are assigned directly.
        if (json.has("megogo.deviceName")) {
            deviceSettings.setMegogoDeviceName(json.optString("megogo.deviceName"));
        }

        if (json.has("megogo.salt")) {
            deviceSettings.setMegogoSalt(json.optString("megogo.salt"));
        }

        if (json.has("megogo.privateKey")) {
            deviceSettings.setMegogoPrivateKey(json.optString("megogo.privateKey"));
        }

        if (json.has("megogo.host")) {
            deviceSettings.setMegogoHost(json.optString("megogo.host"));
        }

        if (json.has("megogo.partnerKey")) {
            deviceSettings.setMegogoPartnerKey(json.optString("megogo.partnerKey"));
        }

        if (json.has("megogo.publicKey")) {
            deviceSettings.setMegogoPublicKey(json.optString("megogo.publicKey"));
        }

        // Manifest accumulation values go into the nested playerSettings object, not into the
        // top-level fields.
        if (json.has("accumulateDynamicManifest")) {
            deviceSettings.playerSettings.accumulateDynamicManifest = json.optBoolean("accumulateDynamicManifest");
        }

        if (json.has("accumulateDynamicManifestDurationMs")) {
            deviceSettings.playerSettings.accumulateDynamicManifestDurationMs = json.optLong(
                    "accumulateDynamicManifestDurationMs");
        }

        if (json.has("accumulateDynamicManifestThresholdUs")) {
            deviceSettings.playerSettings.accumulateDynamicManifestThresholdUs = json.optLong(
                    "accumulateDynamicManifestThresholdUs");
        }

        // Payment fields share the nested paymentSettings object; the _ru key fills a separate
        // field rather than overriding paymentText.
        if (json.has("paymentRule")) {
            deviceSettings.paymentSettings.paymentRule = json.optInt("paymentRule");
        }

        if (json.has("paymentText")) {
            deviceSettings.paymentSettings.paymentText = json.optString("paymentText");
        }

        if (json.has("paymentText_ru")) {
            deviceSettings.paymentSettings.paymentTextRu = json.optString("paymentText_ru");
        }

        if (json.has("paymentImage")) {
            deviceSettings.paymentSettings.paymentImage = json.optString("paymentImage");
        }

        if (json.has("liveGamesPath")) {
            deviceSettings.setLiveGamesPath(json.optString("liveGamesPath"));
        }

        if (json.has("logoutOneDeviceEnabled")) {
            deviceSettings.logoutOneDeviceEnabled = json.optBoolean("logoutOneDeviceEnabled");
        }

        // Help URLs are stored per language code, with "all" for the unsuffixed key. A later pass
        // that puts the same code replaces the earlier entry.
        if (json.has("loginHelpSite_en")) {
            deviceSettings.loginHelpUrlsSettings.loginHelpUrl.put("en", json.optString("loginHelpSite_en"));
        }

        if (json.has("loginHelpSite_el")) {
            deviceSettings.loginHelpUrlsSettings.loginHelpUrl.put("el", json.optString("loginHelpSite_el"));
        }

        if (json.has("loginHelpSite")) {
            deviceSettings.loginHelpUrlsSettings.loginHelpUrl.put("all", json.optString("loginHelpSite"));
        }

        if (json.has("playerGesturesEnabled")) {
            deviceSettings.playerGesturesEnabled = json.optBoolean("playerGesturesEnabled");
        }

        if (json.has("bitrateAliases")) {
            deviceSettings.bitrateAliasesSettings.bitrateAliases = json.optString("bitrateAliases");
        }

        if (json.has("bitrateAliases_ru")) {
            deviceSettings.bitrateAliasesSettings.bitrateAliasesRu = json.optString("bitrateAliases_ru");
        }

        if (json.has("useSmartMedia")) {
            deviceSettings.isUseSmartMedia = json.optBoolean("useSmartMedia");
        }

        if (json.has("nonSkipableAdvInterval")) {
            deviceSettings.nonSkipableAdvInterval = json.optInt("nonSkipableAdvInterval");
        }

        if (json.has("visibleNonSkipableAdvIntervalProgress")) {
            deviceSettings.visibleNonSkipableAdvIntervalProgress = json.optBoolean(
                    "visibleNonSkipableAdvIntervalProgress");
        }

        // If "player" is present but not an object, getJSONObject throws and parsing stops here,
        // leaving earlier fields set and later keys unread. In the first pass that becomes a
        // TransportException; in the second it is ignored.
        if (json.has("player")) {
            JSONObject playerSettings = json.getJSONObject("player");

            if (playerSettings.has("subtitlesBottomMargin")) {
                deviceSettings.subtitlesBottomMarginDp = playerSettings.optInt("subtitlesBottomMargin");
            }

            if (playerSettings.has("subtitlesBackgroundStyle")) {
                // The same rule applies to the nested style: it must be an object, or the whole
                // parse stops.
                JSONObject subtitlesBackgroundStyleSettings = playerSettings.getJSONObject(
                        "subtitlesBackgroundStyle");

                if (subtitlesBackgroundStyleSettings.has("color")) {
                    deviceSettings.subtitlesBackgroundStyleColor = subtitlesBackgroundStyleSettings
                            .optString("color");
                }

                if (subtitlesBackgroundStyleSettings.has("opacity")) {
                    deviceSettings.subtitlesBackgroundStyleOpacity = subtitlesBackgroundStyleSettings
                            .optInt("opacity");
                }
            }

            if (playerSettings.has("defaultStreamLanguage")) {
                deviceSettings.defaultStreamLanguage = playerSettings.optString("defaultStreamLanguage");
            }

            if (playerSettings.has("streamLanguageVisible")) {
                deviceSettings.streamLanguageVisible = playerSettings.optBoolean("streamLanguageVisible");
            }

            if (playerSettings.has("subtitlesVisible")) {
                deviceSettings.subtitlesVisible = playerSettings.optBoolean("subtitlesVisible");
            }
        }

        // Parsing of top-level keys resumes here after the player section.
        if (json.has("autoCurrentBitrateVisible")) {
            deviceSettings.autoCurrentBitrateVisible = json.optBoolean("autoCurrentBitrateVisible");
        }

        if (json.has("defaultBandwidthEstimateCellular")) {
            deviceSettings.defaultBandwidthEstimateCellular = json.optInt("defaultBandwidthEstimateCellular");
        }

        if (json.has("defaultBandwidthEstimateWiFi")) {
            deviceSettings.defaultBandwidthEstimateWiFi = json.optInt("defaultBandwidthEstimateWiFi");
        }

        if (json.has("pinOnSwipeEnabled")) {
            deviceSettings.pinOnSwipeEnabled = json.optBoolean("pinOnSwipeEnabled");
        }

        if (json.has("isPlayingBlockedByScreen")) {
            deviceSettings.isPlayingBlockedByScreen = json.optBoolean("isPlayingBlockedByScreen");
        }

        if (json.has("resetSkipAdvertTimeoutOnSwitch")) {
            deviceSettings.resetSkipAdvertTimeoutOnSwitch = json.optBoolean("resetSkipAdvertTimeoutOnSwitch");
        }

        if (json.has("ignoreSkipAdvertTimeoutForPl")) {
            deviceSettings.ignoreSkipAdvertTimeoutForPl = json.optBoolean("ignoreSkipAdvertTimeoutForPl");
        }

        if (json.has("screenRecordDisabled")) {
            deviceSettings.screenRecordDisabled = json.optBoolean("screenRecordDisabled");
        }

        if (json.has("useOldNpvr")) {
            deviceSettings.useOldNpvr = json.optBoolean("useOldNpvr");
        }

        if (json.has("seasonNameDisplayed")) {
            deviceSettings.seasonNameDisplayed = json.optBoolean("seasonNameDisplayed");
        }

        if (json.has("denyPlayingLiveOutsideNetwork")) {
            deviceSettings.denyPlayingLiveOutsideNetwork = json.optBoolean("denyPlayingLiveOutsideNetwork");
        }

        if (json.has("streamMinDelayOutsideNetwork")) {
            deviceSettings.streamMinDelayOutsideNetwork = json.optInt("streamMinDelayOutsideNetwork");
        }
    }

    /**
     * Joins lines without separators; JSON treats line breaks between tokens as whitespace, so the
     * parsed object is the same. The reader is not closed here; callers close the underlying
     * stream.
     */
    private JSONObject jsonObjectFromStream(InputStream is) throws IOException, JSONException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        return new JSONObject(sb.toString());
    }
}
