/*
 * Suspend function over a coroutine scope that loads a serial's details, stores its offers,
 * purchases and services on the view model, then returns the details.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain

class NewSerialViewModelLoadSerialByIdContentClosure1x1(private val serialId: Long, private val model: NewSerialViewModel) :
    suspend (CoroutineScope) -> MetaContentDomain {
    override suspend fun invoke(scope: CoroutineScope): MetaContentDomain{
        val currentContent = ContentWorker.loadDetailsFromUC(serialId, model.context)
        // These view model fields are set one after another, only after the details load has
        // returned; the scope argument is not used.
        model.purchaseOffers = ContentWorker.loadPurchaseOffers(serialId, true)
        model.contentPurchases = ContentWorker.loadPurchasedAvailable()
        model.serviceMap = ContentWorker.loadServices(model.context)
        return currentContent
    }
}
