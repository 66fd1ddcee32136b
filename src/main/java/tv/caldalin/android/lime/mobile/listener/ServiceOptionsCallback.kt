package tv.caldalin.android.lime.mobile.listener

import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain

/**
 * Receives loaded service options.
 */
interface ServiceOptionsCallback {
    /**
     * @param serviceDomain loaded service options
     */
    fun onResult(serviceDomain: ServiceDomain)
}
