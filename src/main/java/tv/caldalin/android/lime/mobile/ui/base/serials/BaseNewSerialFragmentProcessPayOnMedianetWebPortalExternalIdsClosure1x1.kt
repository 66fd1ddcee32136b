/*
 * Turns a list of service ids into the external ids of their root services, running as a suspend
 * function. It first maps every stored service by id. It then asks the fragment for each id's root
 * services, and finally keeps the external id of each root found in that map. The output follows
 * the order of serviceIds and keeps duplicates.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain

/**
 * Collects external ids of the root services for the given service ids.
 */
internal class BaseNewSerialFragmentProcessPayOnMedianetWebPortalExternalIdsClosure1x1(
    private val fragment: BaseNewSerialFragment,
    private val serviceIds: List<Long>
) : suspend (CoroutineScope) -> ArrayList<String> {

    override suspend fun invoke(scope: CoroutineScope): ArrayList<String> {
        val externalIds = ArrayList<String>()
        val allServices = HashMap<Long, ServiceDomain>()
        ServiceDomain.getAllServices(fragment.mContext.contentResolver).forEach { service ->
            allServices.put(service.service.id, service)
        }

        val rootServices = ArrayList<Long>()
        serviceIds.forEach { entry ->
            val allRootServices = fragment.getRootService(allServices, entry, entry)!!
            rootServices.addAll(allRootServices)
        }

        rootServices.forEach { service ->
            if (allServices.contains(service)) {
                externalIds.add(allServices[service]!!.service.externalId)
            }
        }
        return externalIds
    }
}
