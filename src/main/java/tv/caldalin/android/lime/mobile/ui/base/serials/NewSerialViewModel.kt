/*
 * Holds the state of one serial's screen. Each load method starts a coroutine on viewModelScope,
 * runs a loader object on Dispatchers.Default, then posts the result to a LiveData back in the
 * coroutine. The purchase logic reads the shared fields purchaseOffers, serviceMap and
 * contentPurchases, so these must be assigned before loadEpisodes or loadEpisode run. Offers are
 * cached per episode in purchaseOffersMap and purchase status in isPurchasedMap, so isPurchased
 * returns null for an episode until loadEpisodes has handled it.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.event.LiveEvent
import tv.caldalin.android.lime.mobile.model.CostAndDescription
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer
import tv.caldalin.android.sdk.sdp.objects.Service

class NewSerialViewModel : ViewModel() {
    val context = BaseApp.getInstance().applicationContext
    val serialLiveData = MutableLiveData<MetaContentDomain>()
    val seasonsLiveData = MutableLiveData<List<SerialSeasonDomain>>()
    val episodesLiveData = MutableLiveData<List<MetaContentDomain>>()
    val bookmarksLiveData = MutableLiveData<List<MetaContentDomain>>()
    val recomendsLiveData = MutableLiveData<List<MetaContentDomain>>()
    val costAndDescriptionListLiveData = MutableLiveData<List<CostAndDescription>>()
    val mediaPositionListLiveData = MutableLiveData<LiveEvent<List<MediaPositionDomain>>>()
    /**
     * Holds -1 until loadEpisodes records the requested season.
     */
    var selectedSeasonId: Long = -1
    var contentPurchases: List<PurchaseAvailable>? = null
    /**
     * Used by getPurchaseOffers as the fallback content id. It stays 0 until loadSerialById runs,
     * so an earlier fallback matches offers whose contentId is 0.
     */
    var serialId = 0L
    var episodeLoadedLiveData = MutableLiveData<MetaContentDomain>()
    var episodeDescriptionLiveData = MutableLiveData<String>()
    var progressBarLiveData = MutableLiveData<Boolean>()
    var errorLiveData = MutableLiveData<String>()
    var purchaseOffers: List<PurchaseOffer> = listOf()
    var serviceMap: Map<Long, Service> = mapOf()

    /**
     * Entries are never removed, so reassigning purchaseOffers later does not change the result
     * for episodes already looked up, even cached empty lists.
     */
    var purchaseOffersMap = HashMap<Long, List<PurchaseOffer>>()
    /**
     * Holds true or false per episode, and no entry until setIsPurchasedMap has computed it.
     */
    var isPurchasedMap = HashMap<Long, Boolean>()


    fun loadSerialById(serialId: Long) {
        this.serialId = serialId
        viewModelScope.launch {
            // Set before the background load starts and cleared only after serialLiveData has been
            // posted.
            progressBarLiveData.value = true
            val serialDomain = withContext(Dispatchers.Default, NewSerialViewModelLoadSerialByIdContentClosure1x1(serialId, this@NewSerialViewModel))
            serialLiveData.value = serialDomain
            progressBarLiveData.value = false
        }
    }

    fun loadSeasons(serialId: Long) {
        viewModelScope.launch {
            val seasonsListDomain: List<SerialSeasonDomain> = withContext(Dispatchers.Default, SerialSeasonsLoad(this@NewSerialViewModel, serialId))
            seasonsLiveData.value = seasonsListDomain
        }
    }

    fun loadEpisodes(seasonId: Long) {
        // Recorded synchronously, so it holds the latest requested season even while an earlier
        // load is still running.
        selectedSeasonId = seasonId
        viewModelScope.launch {
            val episodesList: MutableList<MetaContentDomain> = withContext(Dispatchers.Default, SeasonEpisodesLoad(this@NewSerialViewModel, seasonId))
                .apply {
                    // Runs in the launched coroutine after withContext returns, so both caches are
                    // changed here rather than on Dispatchers.Default.
                    forEach {
                        setIsPurchasedMap(it.metaContent.id, serialId)
                    }
                    // The size check skips sorting for lists of zero or one episode.
                    if (size > 1) sortWith(EpisodeNumberComparator())
                }

            episodesLiveData.value = episodesList
        }
    }

    fun loadBookmarks(contentDomain: MetaContentDomain) {
        viewModelScope.launch {
            val bookmarks = withContext(Dispatchers.Default, SameGenreTitlesLoad(contentDomain, this@NewSerialViewModel))
            bookmarksLiveData.value = bookmarks
        }
    }

    fun loadRecomends(contentDomain: MetaContentDomain) {
        viewModelScope.launch {
            val recomends = withContext(Dispatchers.Default, SimilarContentLoad(this@NewSerialViewModel, contentDomain))
            recomendsLiveData.value = recomends
        }
    }

    fun loadEpisode(episode: MetaContentDomain) {
        viewModelScope.launch {
            // Posts costAndDescriptionListLiveData synchronously, before the episode details load,
            // so that list is updated before episodeLoadedLiveData.
            getCostAndDescriptionEpisode(episode)

            val episodeMeta = withContext(Dispatchers.Default, EpisodeDetailsLoad(episode, this@NewSerialViewModel))
            episodeLoadedLiveData.value = episodeMeta

        }
    }

    private fun getCostAndDescriptionEpisode(episode: MetaContentDomain) {
        val dataList: MutableList<CostAndDescription> = ArrayList()
        val purchaseAvailable: PurchaseAvailable? = getContentPurchase(episode.metaContent.id)
        // With offers present, one entry is built per offer whose service is known. With no
        // offers, a single entry is built that carries only the purchase record, if there is one.
        // Otherwise an empty list is posted.
        if (purchaseOffers.isNotEmpty()) {
            val costOffers: List<PurchaseOffer> = getPurchaseOffers(purchaseOffers, episode.metaContent.id)
            for (costOffer in costOffers) {
                // Offers for unknown services are dropped. Example: offers for services 5 and 7,
                // with only 5 in serviceMap, give one entry.
                if (serviceMap.containsKey(costOffer.serviceId)) {
                    val costAndDescription = CostAndDescription()
                    // Null offer fields become "", 0 or 0L so that CostAndDescription gets no
                    // nulls for them.
                    costAndDescription.setType(if (costOffer.type == null) "" else costOffer.type)
                    costAndDescription.setCost(if (costOffer.price == null) 0 else costOffer.price)
                    costAndDescription.setPurchaseOfferId(if (costOffer.id == null) 0L else costOffer.id)
                    costAndDescription.setServiceId(if (costOffer.serviceId == null) 0L else costOffer.serviceId)
                    costAndDescription.setSubscribeOptionsId(if (costOffer.subscribeOptionsId == null) 0 else costOffer.subscribeOptionsId)
                    costAndDescription.setActive(costOffer.isActive)
                    costAndDescription.setPurchaseAvailable(purchaseAvailable)
                    costAndDescription.setMetaContentDomain(episode)
                    costAndDescription.setPurchaseDuration(costOffer.duration)
                    dataList.add(costAndDescription)
                }
            }
        } else if (purchaseAvailable != null) {
            val costAndDescription = CostAndDescription()
            costAndDescription.setPurchaseAvailable(purchaseAvailable)
            costAndDescription.setMetaContentDomain(episode)
            dataList.add(costAndDescription)
        }
        costAndDescriptionListLiveData.value = dataList
    }

    private fun getContentPurchase(id: Long): PurchaseAvailable? {
        // Throws NullPointerException if contentPurchases was never assigned. Otherwise it is a
        // linear scan that returns the first record with a matching id.
        for (purchaseAvailable in contentPurchases!!) {
            if (purchaseAvailable.id != null && purchaseAvailable.id == id)
                return purchaseAvailable
        }
        return null
    }

    // Offers for the episode itself, or the serial's offers when the episode has none; cached per episode
    private fun getPurchaseOffers(
        purchaseOffers: List<PurchaseOffer>?,
        episodeId: Long
    ): List<PurchaseOffer> {
        if (purchaseOffers == null) return emptyList()
        val contentPurchaseOffers = purchaseOffersMap.get(episodeId)
        if (contentPurchaseOffers != null) return contentPurchaseOffers else {
            // Example: episode 42 has no offers of its own and serialId is 7, so it gets the
            // offers whose contentId is 7. If there are none, an empty list is cached for 42.
            val offers = purchaseOffers.filter { it.content?.contentId == episodeId }.ifEmpty {
                purchaseOffers.filter { it.content?.contentId == serialId }
            }
            purchaseOffersMap[episodeId] = offers
            return offers
        }

    }

    fun isPurchased(episodeId: Long): Boolean? {
        return isPurchasedMap[episodeId]
    }

    private fun setIsPurchasedMap(episodeId: Long, serialId: Long) {
        // Status is computed once per episode, and later calls for that episode do nothing.
        if (isPurchasedMap[episodeId] == null) {
            val purchaseOffers = getPurchaseOffers(purchaseOffers, episodeId)
            for (purchaseOffer in purchaseOffers) {
                // Any active offer marks the episode purchased, whatever purchase record exists.
                if (purchaseOffer.isActive) {
                    isPurchasedMap[episodeId] = true
                    return
                }
            }
            val purchaseAvailable = getContentPurchase(episodeId)
            // With no active offer, the episode counts as purchased only if a purchase record
            // exists and the current time is before its endTime. A null endTime becomes
            // Long.MAX_VALUE, so the purchase never expires.
            isPurchasedMap[episodeId] =
                if (purchaseAvailable == null) false
                else Date().time < (purchaseAvailable.endTime?.time ?: Long.MAX_VALUE)
        }

    }

    fun loadMediapositions(id: Long?) {
        // A null id loads nothing and leaves mediaPositionListLiveData unchanged.
        if (id != null) {
            viewModelScope.launch {
                val mediaPositionList = withContext(Dispatchers.Default, MediaPositionsLoad(this@NewSerialViewModel, id))
                // Each result is wrapped in a new LiveEvent before it is posted.
                mediaPositionListLiveData.value = LiveEvent(mediaPositionList)
            }
        }
    }

}
