/*
 * Keeps the app language in shared preferences under KEY_APP_LOCALE, where "system" means follow
 * the device. Construction runs initLocale, which turns the stored value into an ELangs entry,
 * writes the resolved code back when the stored value equals DEFAULT_LANG, and passes it to
 * MetaDataManager. setLocale and setNewLocale return a Context whose resources use the chosen
 * language, and setNewLocale also persists that language first.
 */
package tv.caldalin.android.lime.mobile.managers

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import android.util.Log

import java.util.Locale

import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.enums.ELangs
import tv.caldalin.android.lime.mobile.enums.IEnumUtils
import tv.caldalin.android.lime.mobile.utils.LanguageUtility
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.smartplayer.enums.EAppVariant

class LocaleManager(val context: Context) {

    private val logTag = "LocaleManager"

    init {
        initLocale()
    }

    /**
     * When the key is absent, DEFAULT_LANG is returned.
     */
    fun getLanguage(): String {
        val defaultLang = BaseBuildConfigConstants.DEFAULT_LANG
        return PreferenceUtils.getPrefs(context).getString(
            PreferenceUtils.KEY_APP_LOCALE,
            defaultLang
        )!!
    }

    fun setLocale(c: Context): Context {
        Log.d(logTag, "setLocale")
        // A stored "system" resolves to the device language read from this manager's own context,
        // not from c. Any other stored value is passed through unchanged as the language code.
        return if (getLanguage().toLowerCase().contentEquals("system")) {
            val language = if (getLanguage() == "system") {
                getLocale(context.resources)
                    .language
            } else {
                getLanguage()
            }
            updateResources(c, language)
        } else {
            updateResources(c, getLanguage())
        }
    }

    fun setNewLocale(c: Context, language: String): Context {
        Log.d(logTag, "setNewLocale $language")
        // The language is persisted before the context is built, so later getLanguage and
        // setLocale calls see the new value.
        persistLanguage(language)
        return updateResources(c, language)
    }

    private fun persistLanguage(language: String) {
        Log.d(logTag, "persistLanguage $language")
        PreferenceUtils.putString(PreferenceUtils.KEY_APP_LOCALE, language)
    }

    private fun updateResources(context: Context, language: String): Context {
        Log.d(logTag, "updateResources $language")
        val locale = Locale(language)
        // Setting the default changes the locale for the whole process, not just the returned
        // context.
        Locale.setDefault(locale)
        val res = context.resources
        val configuration = Configuration(res.configuration)
        // From JELLY_BEAN_MR1 on, the copied configuration goes into a new context and the
        // original resources stay unchanged. Below that, the shared Resources is updated in place
        // and the same context is returned.
        if (LanguageUtility.isAtLeastVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            configuration.setLocale(locale)
            return context.createConfigurationContext(configuration)
        } else {
            configuration.locale = locale
            res.updateConfiguration(configuration, res.displayMetrics)
        }
        return context
    }

    @Suppress("DEPRECATION")
    fun getLocale(res: Resources): Locale {
        return if (LanguageUtility.isAtLeastVersion(Build.VERSION_CODES.N)) {
            // From N on, entry 0 is the first locale in the user's list.
            res.configuration.locales[0]
        } else {
            res.configuration.locale
        }.also { Log.d(logTag, "getLocale $it") }
    }

    fun initLocale() {
        val prefs: SharedPreferences = PreferenceUtils.getPrefs(context)
        val defaultLang = BaseBuildConfigConstants.DEFAULT_LANG
        Log.d(logTag, "initLocale defaultLang:$defaultLang")
        val strLocale =
            prefs.getString(PreferenceUtils.KEY_APP_LOCALE, defaultLang)
        Log.d(logTag, "initLocale strLocale:$strLocale")
        var lang = ELangs.EN
        // Empty or "system" means NEJ always gets CS. Other variants match the device language
        // against the variant's languages, so device "de" with no German entry falls back to EN.
        // Any other stored value is looked up by enum name, and either caught exception also gives
        // EN.
        lang = try {
            if ("system".equals(strLocale, ignoreCase = true) || TextUtils.isEmpty(
                    strLocale
                )
            ) {
                if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.NEJ) {
                    ELangs.CS
                } else {
                    val systemLang =
                        getLocale(context.resources)
                            .language
                    Log.d(logTag, "initLocale systemLang:$systemLang")
                    val array: Array<ELangs> =
                        ELangs.getLangsByVariant(BaseBuildConfigConstants.APP_VARIANT)
                    lang = array.find { it.locale.language.equals(systemLang, ignoreCase = true) }
                        ?: ELangs.EN
                    lang
                }
            } else {
                IEnumUtils.valueOfIgnoreCase(
                    ELangs::class.java,
                    strLocale
                )
            }
        } catch (ex: IllegalStateException) {
            ELangs.EN
        } catch (ex: IllegalArgumentException) {
            ELangs.EN
        }
        Log.d(logTag, "lang:" + lang.getName())

        // save detected language
        val editor = prefs.edit()
        // When the stored value equals DEFAULT_LANG, which includes an absent key, it is replaced
        // by the resolved code. Because apply() updates the in-memory preferences at once, the
        // check below then sees the new code and does not match unless that code equals the
        // default.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.NEJ) {
            if (prefs.getString(PreferenceUtils.KEY_APP_LOCALE, defaultLang) == defaultLang) {
                editor.putString(
                    PreferenceUtils.KEY_APP_LOCALE,
                    lang.locale.language
                ).apply()
            }
        }
        if (prefs.getString(PreferenceUtils.KEY_APP_LOCALE, defaultLang) == defaultLang) {
            editor.putString(PreferenceUtils.KEY_APP_LOCALE, lang.locale.language).apply()
        }
        // MetaDataManager receives the resolved language code, even when the stored preference was
        // left unchanged.
        MetaDataManager.setLanguage(lang.locale.language)
    }
}
