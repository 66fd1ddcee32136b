/*
 * Wraps the app's default SharedPreferences in static get and put methods; those without a Context
 * use the application instance, so callers need none. Writes go through apply, so they are visible
 * at once and reach disk in the background. Setters taking a DeviceSetting flatten one part of the
 * server response into keys and turn missing values into defaults such as false, 0 or -1, and the
 * matching getters read those keys back. The player and payment getters instead return the held
 * response while setDeviceSetting has set one, and rebuild it from preferences otherwise.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;

/**
 * Typed access to the app's default SharedPreferences, plus storage of the device settings the
 * server sends at start-up (device/getSettings).
 */
public class PreferenceUtils {

    /**
     * KEY_APP_LOCALE is read here to choose the language in setLoginHelpUrl and
     * setVideoQualitiesAliasNames; an empty value or "system" means the device language.
     */
    public static final String KEY_SERVER_URL = "key_server_url";
    public static final String KEY_SERVER_DEVICE_TYPE = "key_server_device_type";
    public static final String KEY_SERVER_DEVICE_UID = "key_server_device_uid";
    public static final String KEY_APP_LOCALE = "key_app_locale";
    public static final String KEY_APP_AUDIO_TRACK = "key_app_audio_track";
    public static final String KEY_USER_APP_AUDIO_TRACK = "key_user_app_audio_track";

    /**
     * The stored key strings must stay the same, or values saved by existing installs are no
     * longer found.
     */
    private static final String KEY_PIN = "key_pin";
    private static final String KEY_GCM_REG_ID = "key_gcm_reg_id";
    private static final String KEY_SERVICE_ACCOUNT_NUMBER = "key_service_account_number";
    private static final String KEY_PLAYER_VOLUME_BRIGHTNESS = "key_player_volume_brightness_enabled";
    private static final String KEY_LOGIN_HELP_URL = "key_login_help_url";
    private static final String KEY_PLAYER_ACCUMULATE = "key_player_accumulate_dynamic_manifest";
    /**
     * The name suffixes give the units: milliseconds for the duration key and microseconds for the
     * threshold key, matching the DeviceSetting fields written to them.
     */
    private static final String KEY_PLAYER_ACCUMULATE_DURATION = "key_player_accumulate_duration_ms";
    private static final String KEY_PLAYER_ACCUMULATE_THRESHOLD = "key_player_accumulate_threshold_us";
    private static final String KEY_PAYMENT_RULE = "key_payment_rule";
    private static final String KEY_PAYMENT_TEXT = "key_payment_text";
    private static final String KEY_PAYMENT_TEXT_RU = "key_payment_text_ru";
    private static final String KEY_PAYMENT_IMAGE = "key_payment_image";
    private static final String KEY_LOGOUT_ONE_DEVICE = "key_logout_one_device_enabled";
    private static final String KEY_LIVE_GAMES_PATH = "key_live_games_path";
    private static final String KEY_BITRATE_ALIASES = "key_bitrate_aliases";
    private static final String KEY_USE_SMART_MEDIA = "key_use_smart_media";
    private static final String KEY_NON_SKIPABLE_ADV_INTERVAL = "key_non_skipable_adv_interval";
    private static final String KEY_VISIBLE_NON_SKIPABLE_ADV = "key_visible_non_skipable_adv_interval_progress";
    private static final String KEY_SUBTITLES_BG_COLOR = "key_subtitles_background_style_color";
    private static final String KEY_SUBTITLES_BG_OPACITY = "key_subtitles_background_style_opacity";
    private static final String KEY_SUBTITLES_BOTTOM_MARGIN = "key_subtitles_bottom_margin_dp";
    private static final String KEY_AUTO_CURRENT_BITRATE = "key_auto_current_bitrate_visible";
    private static final String KEY_BANDWIDTH_CELLULAR = "key_default_bandwidth_estimate_cellular";
    private static final String KEY_BANDWIDTH_WIFI = "key_default_bandwidth_estimate_wifi";

    /** The settings of the last response while a start-up runs; null makes the getters read the stored values. */
    private static DeviceSetting deviceSetting;

    private PreferenceUtils() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Always the application instance, so every caller reaches the same file whichever component
     * it runs in.
     */
    private static SharedPreferences prefs() {
        return getPrefs(BaseApp.getInstance());
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        // apply makes the removal visible to the next read at once and saves it to disk
        // asynchronously.
        prefs().edit().remove(key).apply();
    }

    public static void clear() {
        // Clears every key in the default file, including the PIN and all stored server settings.
        prefs().edit().clear().apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        // SharedPreferences throws ClassCastException when the key holds another type, such as a
        // value written by putInt.
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * The list is kept as its ids joined by commas; an absent key gives an empty list.
     */
    public static List<Long> getLongList(String key) {
        // "5, 12,,7" gives [5, 12, 7]: empty pieces are skipped and each piece is trimmed, but a
        // piece that is not a number throws NumberFormatException.
        List<Long> result = new ArrayList<>();
        String value = prefs().getString(key, "");
        for (String part : TextUtils.split(value, ",")) {
            if (!TextUtils.isEmpty(part)) {
                result.add(Long.valueOf(part.trim()));
            }
        }
        return result;
    }

    public static void putLongList(String key, List<Long> values) {
        // A null list is stored as the empty string, which getLongList reads back as an empty
        // list; join writes each Long through its toString.
        putString(key, values == null ? "" : TextUtils.join(",", values));
    }

    public static String getPin() {
        return getString(KEY_PIN, "");
    }

    public static void putPin(String pin) {
        putString(KEY_PIN, pin);
    }

    public static String getGcmRegId() {
        return getString(KEY_GCM_REG_ID, "");
    }

    public static String getKeyServiceAccountNumber() {
        return getString(KEY_SERVICE_ACCOUNT_NUMBER, "");
    }

    public static void putKeyServiceAccountNumber(String number) {
        putString(KEY_SERVICE_ACCOUNT_NUMBER, number);
    }

    /**
     * The aspect ratio the player starts with (letterbox), in the player's own preference; a stored
     * choice is kept.
     */
    public static void setDefaultAspectRatioIfNotSet(Context context) {
        if (!AspectRatioPreference.isTypeSet(context)) {
            AspectRatioPreference.saveType(context, AspectRatioPreference.TYPE_LETTER_BOX);
        }
    }

    public static void setDeviceSetting(DeviceSetting setting) {
        // Not persisted. The held object is returned as is by getPlayerSettings and
        // getPaymentSettings, so a caller that changes the returned object changes this shared
        // one.
        deviceSetting = setting;
    }

    public static void setPlayerVolumeBrightnessEnabled(DeviceSetting setting) {
        // Boolean.TRUE.equals turns a missing (null) flag into false instead of throwing on
        // unboxing; the other boolean setters below do the same.
        putBoolean(KEY_PLAYER_VOLUME_BRIGHTNESS, Boolean.TRUE.equals(setting.playerGesturesEnabled));
    }

    public static boolean getPlayerVolumeBrightnessEnabled() {
        return getBoolean(KEY_PLAYER_VOLUME_BRIGHTNESS, false);
    }

    /**
     * Keeps the help address for the app language ("system" means the device language), falling
     * back to the address given for all languages.
     */
    public static void setLoginHelpUrl(Context context, DeviceSetting setting) {
        // loginHelpUrlsSettings must be non-null; the map inside may be null, and then an empty
        // address is stored.
        Map<String, String> urls = setting.loginHelpUrlsSettings.loginHelpUrl;
        // Reads the locale through the given context while the write below uses the application
        // instance; both reach the same default file.
        String lang = getPrefs(context).getString(KEY_APP_LOCALE, "system");
        if (TextUtils.isEmpty(lang) || "system".equalsIgnoreCase(lang)) {
            lang = Locale.getDefault().getLanguage();
        }
        // With locale "system" on a device set to German, "de" is looked up. If that entry is
        // missing or empty, "all" is used, and if neither exists an empty string is stored.
        String url = urls == null ? null : urls.get(lang.toLowerCase(Locale.ROOT));
        if (TextUtils.isEmpty(url) && urls != null) {
            url = urls.get("all");
        }
        // An empty string instead of null keeps getLoginHelpUrl from returning null.
        putString(KEY_LOGIN_HELP_URL, url == null ? "" : url);
    }

    public static String getLoginHelpUrl() {
        return getString(KEY_LOGIN_HELP_URL, "");
    }

    public static void setPlayerSettings(DeviceSetting setting) {
        // playerSettings must be non-null. Only the accumulate flag is always written; the two
        // numbers are removed when absent, so getPlayerSettings can tell "not sent" from 0.
        DeviceSetting.PlayerSettings player = setting.playerSettings;
        // One editor and one apply, so the three keys change together.
        SharedPreferences.Editor editor = prefs().edit()
                .putBoolean(KEY_PLAYER_ACCUMULATE, Boolean.TRUE.equals(player.accumulateDynamicManifest));
        putOrRemove(editor, KEY_PLAYER_ACCUMULATE_DURATION, player.accumulateDynamicManifestDurationMs);
        putOrRemove(editor, KEY_PLAYER_ACCUMULATE_THRESHOLD, player.accumulateDynamicManifestThresholdUs);
        editor.apply();
    }

    private static void putOrRemove(SharedPreferences.Editor editor, String key, Long value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, value);
        }
    }

    private static Long getLongOrNull(String key) {
        // Checked with contains because getLong needs a default, and a default of 0 could not be
        // told apart from a stored 0.
        return contains(key) ? getLong(key, 0L) : null;
    }

    public static DeviceSetting.PlayerSettings getPlayerSettings() {
        // While a response is held it wins over the stored values, even if setters have since
        // written different ones.
        if (deviceSetting != null) {
            return deviceSetting.playerSettings;
        }
        // The PlayerSettings comes from a new DeviceSetting, so any field not set below keeps that
        // object's initial value.
        DeviceSetting.PlayerSettings player = new DeviceSetting().playerSettings;
        player.accumulateDynamicManifest = getBoolean(KEY_PLAYER_ACCUMULATE, false);
        player.accumulateDynamicManifestDurationMs = getLongOrNull(KEY_PLAYER_ACCUMULATE_DURATION);
        player.accumulateDynamicManifestThresholdUs = getLongOrNull(KEY_PLAYER_ACCUMULATE_THRESHOLD);
        return player;
    }

    public static void setPaymentSettings(DeviceSetting setting) {
        DeviceSetting.PaymentSettings payment = setting.paymentSettings;
        // A missing rule is stored as 0, the same default getPaymentSettings reads, so "not sent"
        // and 0 look alike.
        Integer rule = payment.paymentRule;
        // putString with a null value removes the key, so a text the server did not send clears
        // the stored one.
        prefs().edit()
                .putInt(KEY_PAYMENT_RULE, rule == null ? 0 : rule)
                .putString(KEY_PAYMENT_TEXT, payment.paymentText)
                .putString(KEY_PAYMENT_TEXT_RU, payment.paymentTextRu)
                .putString(KEY_PAYMENT_IMAGE, payment.paymentImage)
                .apply();
    }

    public static DeviceSetting.PaymentSettings getPaymentSettings() {
        if (deviceSetting != null) {
            return deviceSetting.paymentSettings;
        }
        DeviceSetting.PaymentSettings payment = new DeviceSetting().paymentSettings;
        payment.paymentRule = getInt(KEY_PAYMENT_RULE, 0);
        // The default is the new object's own value, so a removed text comes back as whatever
        // PaymentSettings starts with.
        payment.paymentText = getString(KEY_PAYMENT_TEXT, payment.paymentText);
        payment.paymentTextRu = getString(KEY_PAYMENT_TEXT_RU, payment.paymentTextRu);
        payment.paymentImage = getString(KEY_PAYMENT_IMAGE, payment.paymentImage);
        return payment;
    }

    public static void setLogoutOneDeviceEnabled(DeviceSetting setting) {
        putBoolean(KEY_LOGOUT_ONE_DEVICE, Boolean.TRUE.equals(setting.logoutOneDeviceEnabled));
    }

    public static boolean getLogoutOneDeviceEnabled() {
        return getBoolean(KEY_LOGOUT_ONE_DEVICE, false);
    }

    public static void setLiveGamesPathSettings(DeviceSetting setting) {
        // A null path removes the key, and getLiveGamesPathSettings then returns null.
        putString(KEY_LIVE_GAMES_PATH, setting.getLiveGamesPath());
    }

    /**
     * Null when the server sent no path.
     */
    public static String getLiveGamesPathSettings() {
        return getString(KEY_LIVE_GAMES_PATH, null);
    }

    /**
     * Keeps the aliases in the app language: the Russian list when the app runs in Russian and
     * the server sent one, the common list otherwise.
     */
    public static void setVideoQualitiesAliasNames(DeviceSetting setting) {
        // bitrateAliasesSettings must be non-null.
        String aliases = setting.bitrateAliasesSettings.bitrateAliases;
        String ru = setting.bitrateAliasesSettings.bitrateAliasesRu;
        // Unlike setLoginHelpUrl, this reads the locale from the application's preferences; the
        // same "system" rule applies.
        String lang = getString(KEY_APP_LOCALE, "system");
        if (TextUtils.isEmpty(lang) || "system".equalsIgnoreCase(lang)) {
            lang = Locale.getDefault().getLanguage();
        }
        // Locale "ru" with a Russian list stores that list. Locale "ru" with an empty Russian
        // list, or any other language, stores the common list, and if that list is null the key is
        // cleared.
        if ("ru".equalsIgnoreCase(lang) && !TextUtils.isEmpty(ru)) {
            aliases = ru;
        }
        putString(KEY_BITRATE_ALIASES, aliases);
    }

    /**
     * Aliases come as "name:alias" pairs separated by commas, e.g. "1080p:Full HD,720p:HD".
     */
    public static HashMap<String, String> getVideoQualitiesAliasNames() {
        HashMap<String, String> names = new HashMap<>();
        String aliases = getString(KEY_BITRATE_ALIASES, "");
        for (String pair : TextUtils.split(aliases == null ? "" : aliases, ",")) {
            // Pairs without a colon, or starting with one, are skipped. Only the first colon
            // splits, so "4K:Ultra:HD" maps "4K" to "Ultra:HD", and a repeated name keeps its last
            // alias.
            int colon = pair.indexOf(':');
            if (colon > 0) {
                names.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
            }
        }
        return names;
    }

    public static void setUseSmartMedia(DeviceSetting setting) {
        putBoolean(KEY_USE_SMART_MEDIA, Boolean.TRUE.equals(setting.isUseSmartMedia));
    }

    public static boolean isUseSmartMedia() {
        return getBoolean(KEY_USE_SMART_MEDIA, false);
    }

    public static void setNonSkipableAdvInterval(DeviceSetting setting) {
        Integer interval = setting.nonSkipableAdvInterval;
        // A missing interval is stored as 0, the getter's default too, so a missing interval and a
        // zero one read the same.
        putInt(KEY_NON_SKIPABLE_ADV_INTERVAL, interval == null ? 0 : interval);
    }

    public static int getNonSkipableAdvInterval() {
        return getInt(KEY_NON_SKIPABLE_ADV_INTERVAL, 0);
    }

    public static void setVisibleNonSkipableAdvIntervalProgress(DeviceSetting setting) {
        putBoolean(KEY_VISIBLE_NON_SKIPABLE_ADV, Boolean.TRUE.equals(setting.visibleNonSkipableAdvIntervalProgress));
    }

    public static boolean getVisibleNonSkipableAdvIntervalProgress() {
        return getBoolean(KEY_VISIBLE_NON_SKIPABLE_ADV, false);
    }

    public static void setSubtitlesBackgroundStyleColor(DeviceSetting setting) {
        // A null color removes the key, and the getter then returns null.
        putString(KEY_SUBTITLES_BG_COLOR, setting.subtitlesBackgroundStyleColor);
    }

    public static String getSubtitlesBackgroundStyleColor() {
        return getString(KEY_SUBTITLES_BG_COLOR, null);
    }

    public static void setSubtitlesBackgroundStyleOpacity(DeviceSetting setting) {
        Integer opacity = setting.subtitlesBackgroundStyleOpacity;
        // Removing the key instead of storing 0 lets the getter's default apply, while a stored 0
        // stays a real value.
        if (opacity == null) {
            remove(KEY_SUBTITLES_BG_OPACITY);
        } else {
            putInt(KEY_SUBTITLES_BG_OPACITY, opacity);
        }
    }

    /**
     * Percent, 0 to 100; fully opaque when the server sent none.
     */
    public static int getSubtitlesBackgroundStyleOpacity() {
        return getInt(KEY_SUBTITLES_BG_OPACITY, 100);
    }

    public static void setSubtitlesBottomMarginDp(DeviceSetting setting) {
        Integer margin = setting.subtitlesBottomMarginDp;
        // A missing margin is stored as 0 dp, the same as the getter's default.
        putInt(KEY_SUBTITLES_BOTTOM_MARGIN, margin == null ? 0 : margin);
    }

    public static int getSubtitlesBottomMarginDp() {
        return getInt(KEY_SUBTITLES_BOTTOM_MARGIN, 0);
    }

    /**
     * Stores the bitrate choices: whether "auto" shows the current quality, and the bandwidth the
     * player assumes before measuring, per network kind (-1 when not given).
     */
    public static void setBitrateSettings(DeviceSetting setting) {
        // Written in one apply together with the flag. Each null becomes -1, the same default the
        // two getters use, so they also return -1 before the first response is stored.
        Integer cellular = setting.defaultBandwidthEstimateCellular;
        Integer wifi = setting.defaultBandwidthEstimateWiFi;
        prefs().edit()
                .putBoolean(KEY_AUTO_CURRENT_BITRATE, Boolean.TRUE.equals(setting.autoCurrentBitrateVisible))
                .putInt(KEY_BANDWIDTH_CELLULAR, cellular == null ? -1 : cellular)
                .putInt(KEY_BANDWIDTH_WIFI, wifi == null ? -1 : wifi)
                .apply();
    }

    public static boolean getAutoCurrentBitrateVisible() {
        return getBoolean(KEY_AUTO_CURRENT_BITRATE, false);
    }

    public static int getDefaultBandwidthEstimateCellular() {
        return getInt(KEY_BANDWIDTH_CELLULAR, -1);
    }

    public static int getDefaultBandwidthEstimateWiFi() {
        return getInt(KEY_BANDWIDTH_WIFI, -1);
    }
}
