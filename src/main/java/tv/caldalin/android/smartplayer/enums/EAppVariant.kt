/*
 * Enumerates app variants and maps each one to feature flags and a status bar colour through
 * companion functions. Each function is a `when` over the enum with an else branch, so a constant
 * added later takes the else value of every function that does not list it. Callers pass the
 * variant in on each call, and nothing is stored or shared between calls.
 */
package tv.caldalin.android.smartplayer.enums

import android.graphics.Color

enum class EAppVariant {
    MOYO_NEW,
    LIME,
    BALTCOM,
    CASPEL,
    NEJ,
    PRIME_TEL,
    OPTIMA,
    MAGTICOM,
    BEANFIELD,
    STARNET,
    ZALA,
    MEDIANET,
    LIFE_FIBRA,
    LP_NET,
    POST_LTD,
    CITTA,
    ALTIMA,
    TELECAB,
    TRING,
    PLAYME,
    TCA,
    BALTICUM,
    ALTEOX;

    companion object {

        /**
         * Returns false for exactly two variants and true for all others, so new constants count
         * as true here.
         */
        fun isLimeApp(app: EAppVariant) = when (app) {
            MOYO_NEW, ZALA -> false
            else -> true
        }

        fun isRemoteUser(app: EAppVariant) = when (app) {
            OPTIMA -> true
            else -> false
        }

        fun isUseSplashScreen(app: EAppVariant) = when (app) {
            OPTIMA, CASPEL, NEJ, PRIME_TEL, STARNET -> true
            else -> false
        }

        fun isUseMultiroom(app: EAppVariant) = when (app) {
            MAGTICOM -> false
            else -> true
        }

        fun isUseSmartCare(app: EAppVariant) = when (app) {
            ALTEOX -> false
            else -> true
        }

        fun isSharingContentEnabled(app: EAppVariant) = when (app) {
            LIME -> true
            else -> false
        }

        fun isBookmarksPlayerEnabled(app: EAppVariant) = when (app) {
            LIME, PLAYME, TCA, BALTICUM -> true
            else -> false
        }

        fun isShowRecordedProgramsOnMainPage(app: EAppVariant) = when (app) {
            LIME, PLAYME, TCA, BALTICUM, BEANFIELD -> true
            else -> false
        }

        fun isShowTop10ProgramsOnMainPage(app: EAppVariant) = when (app) {
            BEANFIELD -> false
            else -> true
        }

        fun isShowContinueWatchingMainPage(app: EAppVariant) = when (app) {
            LIME, PLAYME, TCA, BALTICUM, MEDIANET -> true
            else -> false
        }

        fun isShowProgressOnPostersMainPage(app: EAppVariant) = when (app) {
            LIME, PLAYME, TCA, BALTICUM, MEDIANET -> true
            else -> false
        }

        fun isUseWebFormForLogin(app: EAppVariant): Boolean = when (app) {
            MAGTICOM -> true
            else -> false
        }

        fun shouldRestartAppByNetworkReconect(app: EAppVariant) = when (app) {
            BALTCOM, BEANFIELD -> true
            else -> false
        }

        /**
         * Takes a nullable variant; null falls to the else branch and yields true, as does every
         * variant but one.
         */
        fun isIgnoreAudioTrackSort(app: EAppVariant?): Boolean = when (app) {
            CASPEL -> false
            else -> true
        }

        /**
         * Has only an else branch, so it returns false for every input, null included.
         */
        fun changePlayPauseControls(app: EAppVariant?): Boolean = when (app) {
            else -> false
        }

        fun isPushNotificationEnabled(app: EAppVariant): Boolean = when (app) {
            LIME, LIFE_FIBRA -> true
            else -> false
        }

        fun isCaldalinSmartmedia(app: EAppVariant): Boolean = when (app) {
            ALTEOX -> false
            else -> true
        }

        fun isDebugAdvertsFor(app: EAppVariant): Boolean = when (app) {
            LIME, NEJ -> true
            else -> false
        }

        fun isBannerWhiteLineVisible(app: EAppVariant): Boolean = when (app) {
            TRING -> false
            else -> true
        }

        /**
         * Returns an ARGB int; parseColor with six hex digits yields a fully opaque colour, and
         * the else branch gives opaque white.
         */
        fun statusBarColor(app: EAppVariant): Int = when (app) {
            ALTEOX -> Color.parseColor("#FF000000") // Black
            TRING -> Color.parseColor("#0D000B") // Dark purple
            else -> Color.WHITE
        }

        fun removeSplashScreenStatusBarColor(app: EAppVariant): Boolean = when (app) {
            BEANFIELD, ALTEOX, TRING -> true
            else -> false
        }

        fun showLicenseInfo(app: EAppVariant): Boolean = when (app) {
            // Six variants return false here; every other variant returns true.
            BEANFIELD, ALTEOX, PLAYME, TCA, BALTICUM, MEDIANET -> false
            else -> true
        }
    }
}
