/*
 * Maps an optional service domain and the current service account's multiroom flag to one of
 * several integer state codes. It also stores a first-start timestamp in preferences, which
 * decides whether a seven-day first-usage promo has ended.
 */
package tv.caldalin.android.lime.mobile.managers

import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

class PromoManager(var domain: ServiceDomain?) {

    companion object {
        const val daysToShowEndingMessage = 1
        const val PROMO_NOT_AVAILABLE_NON_MULTIROOM = 3
        const val SERVICE_AVAILABLE_NON_MULTIROOM = 4
        const val PROMO_ENDS_NON_MULTIROOM = 6
        const val SERVICE_AVAILABLE_MULTIROOM = 0
        const val PROMO_NOT_AVAILABLE_MULTIROOM = 1
        const val PROMO_ENDS_MULTIROOM = 5

        const val FIRST_USAGE_PROMO_DAYS = 7

        /**
         * True once the current time is past startPromoTime plus seven days. If no start time was
         * ever stored, the default 0 makes the start the epoch, so this reads true.
         */
        val isPromoEnds: Boolean
            get() = DateTime(startPromoTime).plusDays(FIRST_USAGE_PROMO_DAYS).isBeforeNow

        /**
         * Backed by a persisted preference rather than a field, so every instance and every launch
         * sees the same value.
         */
        var startPromoTime: Long
            get() {
                return PreferenceUtils.getLong("key_first_start_time", 0)
            }
            set(newValue) {
                PreferenceUtils.putLong("key_first_start_time", newValue)
            }
    }

    fun getState(): Int {
        val sa = MetaDataManager.getServiceAccount()

        domain?.let { d ->
            val state = if (sa == null || sa.multiroom!!) {
                if (d.isAvailable)
                    SERVICE_AVAILABLE_MULTIROOM
                else
                    PROMO_NOT_AVAILABLE_MULTIROOM
            } else {
                if (d.isAvailable)
                    SERVICE_AVAILABLE_NON_MULTIROOM
                else
                    PROMO_NOT_AVAILABLE_NON_MULTIROOM
            }
            return state
        } ?: let {
            val state = if (sa == null || sa.multiroom!!)
                PROMO_NOT_AVAILABLE_MULTIROOM
            else
                PROMO_NOT_AVAILABLE_NON_MULTIROOM
            return state
        }
    }
}
