/*
 * Holds the device settings handed in from outside and answers playback and feature questions from
 * them, falling back to fixed defaults when a field is null or empty. setDeviceSettings must run
 * before any getter, because each getter starts with checkNotNull and throws IllegalStateException
 * while the settings are unset. audioTrackLanguage picks the audio language through a chain: a
 * stored preference, then the settings' default stream language, then the app or device locale.
 * Locale-based results are normalized to a language the current app variant supports.
 */
package tv.caldalin.android.lime.mobile.managers

import android.text.TextUtils
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.enums.ELangs
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting
import tv.caldalin.android.smartplayer.enums.EAppVariant

class ConfigManager {

    /**
     * Read once at construction, so BaseApp's instance must already exist when ConfigManager.inst
     * is first touched.
     */
    private val localeManager: LocaleManager = BaseApp.getInstance().localeManager

    /**
     * Null until setDeviceSettings is called; each call replaces the whole object rather than
     * merging fields.
     */
    private var deviceSettings: DeviceSetting? = null

    fun setDeviceSettings(setting: DeviceSetting) {
        this.deviceSettings = setting
    }

    fun audioTrackLanguage(): String {
        checkNotNull(deviceSettings)
        // The preference key depends on the app variant, so a language stored under one key is not
        // seen by the other variant.
        val trackLang = if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.TRING) {
            PreferenceUtils.getString(PreferenceUtils.KEY_USER_APP_AUDIO_TRACK, "")
        } else {
            PreferenceUtils.getString(PreferenceUtils.KEY_APP_AUDIO_TRACK, "")
        }!!
        // A non-empty stored preference wins outright and is returned without normalization; the
        // !! above throws if getString yields null.
        if (trackLang != "") {
            return trackLang
        }
        if (!TextUtils.isEmpty(deviceSettings!!.defaultStreamLanguage)) {
            // For example, a default of "DE" matches a supported German entry case-insensitively
            // and becomes "de"; an unsupported code collapses to the EN entry's language.
            return langOrEnStr(deviceSettings!!.defaultStreamLanguage!!)
        }
        val cfgLang = ""
        if (cfgLang != "") {
            return cfgLang
        }
        val resources = BaseApp.getInstance().resources
        var userLang = localeManager.getLocale(resources).language
        val appLang = localeManager.getLanguage()
        // "system" means follow the device locale; any other stored app language overrides it.
        if (appLang != "system") {
            userLang = appLang
        }
        return langOrEnStr(userLang)
    }

    fun isSubtitlesVisible(): Boolean {
        checkNotNull(deviceSettings)
        return deviceSettings!!.subtitlesVisible ?: return false
    }

    fun audioTrackLanguageVisible(): Boolean {
        checkNotNull(deviceSettings)
        // Unlike the other flags, a missing value here defaults to true, so the selector shows
        // unless the settings hide it.
        return deviceSettings!!.streamLanguageVisible ?: return true
    }

    fun pinOnSwipeEnabled(): Boolean {
        checkNotNull(deviceSettings)
        return deviceSettings!!.pinOnSwipeEnabled ?: return false
    }

    fun externalDisplayDisablePlayback(): Boolean {
        checkNotNull(deviceSettings)
        return deviceSettings!!.isPlayingBlockedByScreen ?: return false
    }

    fun resetSkipAdvertTimeoutOnSwitch(): Boolean {
        checkNotNull(deviceSettings)
        return deviceSettings!!.resetSkipAdvertTimeoutOnSwitch ?: return false
    }

    fun ignoreSkipAdvertTimeoutForPl(): Boolean {
        checkNotNull(deviceSettings)
        return deviceSettings!!.ignoreSkipAdvertTimeoutForPl ?: return false
    }

    fun screenRecordDisabled(): Boolean {
        checkNotNull(deviceSettings)
        return deviceSettings!!.screenRecordDisabled ?: return false
    }

    fun useOldNpvr(): Boolean {
        checkNotNull(deviceSettings)
        return deviceSettings!!.useOldNpvr ?: return false
    }

    fun seasonNameDisplayed(): Boolean {
        checkNotNull(deviceSettings)
        return deviceSettings!!.seasonNameDisplayed ?: return false
    }

    fun denyPlayingLiveOutsideNetwork(): Boolean {
        checkNotNull(deviceSettings)
        return deviceSettings!!.denyPlayingLiveOutsideNetwork ?: return false
    }

    fun streamMinDelayOutsideNetwork(): Int {
        checkNotNull(deviceSettings)
        // Used when the settings leave this value null.
        return deviceSettings!!.streamMinDelayOutsideNetwork ?: return 30
    }

    fun megogoHost(): String {
        checkNotNull(deviceSettings)
        // This getter and the ones after it treat an empty string the same as null and return the
        // built-in default.
        return deviceSettings!!.megogoHost?.takeIf { it.isNotEmpty() } ?: "https://api.megogo.net/v1/"
    }

    fun megogoDeviceName(): String {
        checkNotNull(deviceSettings)
        return deviceSettings!!.megogoDeviceName?.takeIf { it.isNotEmpty() } ?: "ANDROID"
    }

    fun megogoSalt(): String {
        checkNotNull(deviceSettings)
        return deviceSettings!!.megogoSalt?.takeIf { it.isNotEmpty() } ?: "MEGOGO_SALT_PLACEHOLDER"
    }

    fun megogoPublicKey(): String {
        checkNotNull(deviceSettings)
        return deviceSettings!!.megogoPublicKey?.takeIf { it.isNotEmpty() } ?: "MEGOGO_PUBLIC_KEY_PLACEHOLDER"
    }

    fun megogoPrivateKey(): String {
        checkNotNull(deviceSettings)
        return deviceSettings!!.megogoPrivateKey?.takeIf { it.isNotEmpty() } ?: "MEGOGO_PRIVATE_KEY_PLACEHOLDER"
    }

    fun megogoPartnerKey(): String {
        checkNotNull(deviceSettings)
        return deviceSettings!!.megogoPartnerKey?.takeIf { it.isNotEmpty() } ?: "MEGOGO_PARTNER_KEY_PLACEHOLDER"
    }

    /**
     * Return [ELangs] matching the given language code, or [ELangs.EN] if none matches
     */
    private fun langOrEn(lang: String): ELangs {
        // The candidate list depends on the variant, so one code can resolve to itself in one
        // variant and to EN in another.
        val langs = ELangs.getLangsByVariant(BaseBuildConfigConstants.APP_VARIANT)
        for (l in langs) {
            // Comparison ignores case, and the first matching entry in list order wins.
            if (l.locale.language.equals(lang, true))
                return l
        }
        return ELangs.EN
    }

    private fun langOrEnStr(lang: String) : String = langOrEn(lang).locale.language.lowercase()

    companion object {
        // Single shared instance, created when the companion object is first loaded.
        val inst = ConfigManager()
    }
}
