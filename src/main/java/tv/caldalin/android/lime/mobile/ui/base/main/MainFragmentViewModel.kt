/*
 * Loads each section of a main page on a background coroutine and publishes the results through
 * public LiveData fields. update() clears the continue-watching list and queues nine category
 * codes into an actor. The actor handles the codes one at a time, in the order sent, by running
 * the matching loader and posting its result. For some app variants, posters are wrapped with
 * playback progress by getContentObjectsWithProgress, which matches stored media positions by id.
 * Continue watching is built from the newest history entries, drops items watched past 85% and
 * prepends a header marker.
 */
package tv.caldalin.android.lime.mobile.ui.base.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.enums.EFavoriteItem
import tv.caldalin.android.lime.mobile.loaders.async.MainPageChannelsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MainPageMoviesLoader
import tv.caldalin.android.lime.mobile.loaders.async.MainPageProgramsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MainPageProviderSerialsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MainPageSerialsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MainPageTopProgramsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader
import tv.caldalin.android.lime.mobile.loaders.async.RecommendationsLoader
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType
import tv.caldalin.android.smartplayer.enums.EAppVariant
import kotlin.coroutines.CoroutineContext

class MainFragmentViewModel : ViewModel(), CoroutineScope {
    /**
     * Parent job of every coroutine started in this scope, including the actor below.
     */
    private val parentJob = Job()
    /**
     * Work runs on Dispatchers.Default, off the main thread, which is why every result is
     * published with postValue rather than setValue.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + parentJob

    /**
     * The application instance, used as the Context for every loader and for content resolver
     * queries.
     */
    private val context = BaseApp.getInstance()

    /**
     * Most fields are List<Any> because, depending on the variant, they hold either the raw domain
     * objects or ContentWithProgress wrappers.
     */
    val channels = MutableLiveData<List<ChannelDomain>>()
    val continueWatchingList = MutableLiveData<List<Any>>()
    val movie = MutableLiveData<List<Any>>()
    val series = MutableLiveData<List<MetaSerialContentDomain>>()
    val provider = MutableLiveData<List<MetaSerialContentDomain>>()
    val program = MutableLiveData<List<Any>>()
    val topProgramm = MutableLiveData<List<Any>>()
    /**
     * Nothing in this class posts here; the RECORDED_PROGRAMS branch passes this ViewModel to
     * RecordedProgramsCallback instead.
     */
    val recordedProgramList = MutableLiveData<List<Any>>()
    val recomendation = MutableLiveData<List<Any>>()


    /**
     * Loaders are created once and reused by every update() call.
     */
    private val recomendationLoader = RecommendationsLoader(context, false)
    private val movieLoader = MainPageMoviesLoader(context)
    private val mainPageSerialLoader = MainPageSerialsLoader(context)
    private val mainPageProviderSerialsLoader = MainPageProviderSerialsLoader(context)
    private val mainPageProgramLoader = MainPageProgramsLoader(context)
    private val mainPageTopProgramLoader = MainPageTopProgramsLoader(context)
    /**
     * Computed once from the build variant and passed to the channels loader.
     */
    private val favoriteFirstMainScreen = EFavoriteItem.isShowFavouriteChannelsByVariant(BaseBuildConfigConstants.APP_VARIANT)
    private val mainPageChannelsLoader = MainPageChannelsLoader(context, favoriteFirstMainScreen)
    private val mediaPositionsLoader = MediaPositionsLoader(context)
    /**
     * Caps how many history entries are examined, before filtering, so the posted list may hold
     * fewer than 12 items plus the header.
     */
    val kContinueWatchingMaxCount = 12


    /**
     * Wraps each item with its progress fraction and stored position; a null list gives an empty
     * result, and items of unknown types get progress 0 and position 0.
     */
    fun getContentObjectsWithProgress(domainList: List<Any>?): MutableList<ContentWithProgress> {
        val result = mutableListOf<ContentWithProgress>()

        // Keyed by id alone, so programme and content ids share one key space; a duplicate id in
        // the history keeps the last entry.
        val mediaPositionMap = mutableMapOf<Long, MediaPositionDomain>()
        if (domainList == null) {
            return result
        }
        val history = MediaPositionDomain.loadHistoryMediaPositions(context.contentResolver)
        for (mediaPositionDomain in history) {
            mediaPositionMap[mediaPositionDomain.id] = mediaPositionDomain
        }

        var obj: Any? = null
        for (o in domainList) {
            var contentId: Long? = null
            // favourite holds the matching MediaPositionDomain, or null when the item's id has no
            // history entry.
            val favourite = when (o) {
                is EPGDomain -> {
                    contentId = o.epg.id
                    mediaPositionMap[contentId]
                }
                is RecordedProgramDomain -> {
                    contentId = o.npvrRecord.epg.id
                    mediaPositionMap[contentId]
                }
                is MetaContentDomain -> {
                    contentId = o.metaContent.id
                    mediaPositionMap[contentId]
                }
                else -> null
            }

            var contentProgress = 0F

            when (o) {
                is EPGDomain -> {
                    // For live programmes the stored value is compared with the start time in
                    // epoch seconds. For example, start 1,000,000 s, end 1,003,600 s and value
                    // 1,000,900 give 900 / 3600 = 0.25.
                    if (favourite != null && o.epg.startDate != null && o.epg.endDate != null) {
                        val duration = (o.epg.endDate.time - o.epg.startDate.time) / 1000
                        contentProgress = (favourite.value - (o.epg.startDate.time / 1000)).toFloat() / duration.toFloat()
                    }
                    obj = o
                }
                is RecordedProgramDomain -> {
                    // A recording is replaced by an EPGDomain of its programme, so the UI receives
                    // the same type as for live programmes. Its time window is widened by decMin
                    // minutes before the start and incMin minutes after the end.
                    obj = EPGDomain(o.npvrRecord.epg)
                    val epg = o.npvrRecord.epg
                    val decMin = o.npvrRecord.decMin
                    val incMin = o.npvrRecord.incMin
                    if (favourite != null && epg.startDate != null && epg.endDate != null) {
                        // With decMin 5 and incMin 10 on a 3600 s programme, the window starts 300
                        // s earlier and lasts 3600 + 300 + 600 = 4500 s. A value at the original
                        // start then gives 300 / 4500 ≈ 0.067.
                        val startDate = epg.startDate.time - decMin * 60 * 1000
                        val duration = (epg.endDate.time + incMin * 60 * 1000 - startDate) / 1000
                        contentProgress = (favourite.value - startDate / 1000).toFloat() / duration.toFloat()
                    }
                }
                is MetaContentDomain -> {
                    // For content, the position and the duration are divided directly, so both are
                    // in the same unit; the duration > 0 check avoids a zero divisor.
                    if (favourite != null && o.metaContent.duration != null && o.metaContent.duration > 0) {
                        contentProgress = favourite.value.toFloat() / o.metaContent.duration.toFloat()
                    }
                    obj = o
                }
                else -> obj = o
            }

            val value = favourite?.value ?: 0L
            // obj is assigned in every branch of the when above, so the !! cannot fail here.
            result.add(ContentWithProgress(contentProgress, value, obj!!))
        }

        return result
    }

    /**
     * A buffered actor with room for 70 codes; each update() sends nine. Because messages are
     * consumed strictly in sequence, a slow loader delays every category queued after it.
     */
    private val actor: SendChannel<Int> = actor<Int>(capacity = 70) {
        val message = this.channel
        // The loop ends only when the channel is closed or the scope's job is cancelled.
        for (m in message) {
            try {
                when (m) {
                    MainPageCategoryView.CHANNEL -> {
                        val loadInBackground = mainPageChannelsLoader.loadInBackgroundCustom()
                        channels.postValue(loadInBackground)
                    }
                    MainPageCategoryView.SERIES -> {
                        val loadInBackground = mainPageSerialLoader.loadInBackgroundCustom()
                        series.postValue(loadInBackground)
                    }
                    MainPageCategoryView.PROVIDER -> {
                        val loadInBackground = mainPageProviderSerialsLoader.loadInBackgroundCustom()
                        provider.postValue(loadInBackground)
                    }
                    MainPageCategoryView.MOVIE -> {
                        val loadInBackground = movieLoader.loadInBackgroundCustom()
                        // The variant check decides whether the UI receives ContentWithProgress
                        // wrappers or plain domain objects.
                        if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
                            movie.postValue(getContentObjectsWithProgress(loadInBackground))
                        } else {
                            movie.postValue(loadInBackground)
                        }
                    }
                    MainPageCategoryView.RECOMMENDATION -> {
                        val loadInBackground = recomendationLoader.loadInBackgroundCustom()
                        if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
                            // recomContents is copied to a List so that it fits the shared helper
                            // and the LiveData type.
                            recomendation.postValue(getContentObjectsWithProgress(loadInBackground.recomContents.toList()))
                        } else {
                            recomendation.postValue(loadInBackground.recomContents.toList())
                        }
                    }
                    MainPageCategoryView.PROGRAM -> {
                        val loadInBackground = mainPageProgramLoader.loadInBackgroundCustom()
                        if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
                            program.postValue(getContentObjectsWithProgress(loadInBackground))
                        } else {
                            program.postValue(loadInBackground)
                        }
                    }
                    MainPageCategoryView.TOP_PROGRAMS -> {
                        val loadInBackground = mainPageTopProgramLoader.loadInBackgroundCustom()
                        if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
                            topProgramm.postValue(getContentObjectsWithProgress(loadInBackground))
                        } else {
                            topProgramm.postValue(loadInBackground)
                        }
                    }
                    MainPageCategoryView.RECORDED_PROGRAMS -> {
                        // A new NpvrManager is made per request; the records arrive later through
                        // the callback, not through this branch.
                        val nc = NpvrManager()
                        nc.getRecords(RecordedProgramsCallback(this@MainFragmentViewModel))
                    }
                    MainPageCategoryView.CONTINUE_WATCHING -> {
                        // History is reloaded from the content resolver on every request, so
                        // results follow the latest saved positions.
                        val history = MediaPositionDomain.loadHistoryMediaPositions(context.contentResolver)
                        // Sorts newest first: update times 100, 300 and 200 end up in the order
                        // 300, 200, 100.
                        history.sortWith(Comparator { lhs, rhs ->
                            val leftObjectUpdateTime = lhs.date.millis
                            val rightObjectUpdateTime = rhs.date.millis
                            when {
                                leftObjectUpdateTime == rightObjectUpdateTime -> 0
                                rightObjectUpdateTime < leftObjectUpdateTime -> -1
                                else -> 1
                            }
                        })
                        
                        val historySublist = history.take(kContinueWatchingMaxCount)

                        val contentIdsToLoad = mutableListOf<Long>()
                        val programIdsToLoad = mutableListOf<Long>()

                        // Only VIDEOMOVIE and PROGRAM entries are collected; other content types
                        // are ignored.
                        for (mediaPositionDomain in historySublist) {
                            if (mediaPositionDomain.contentType == MediaPositionDomain.ContentType.VIDEOMOVIE)
                                contentIdsToLoad.add(mediaPositionDomain.id)
                            else if (mediaPositionDomain.contentType == MediaPositionDomain.ContentType.PROGRAM)
                                programIdsToLoad.add(mediaPositionDomain.id)
                        }

                        val contentGroup = HashMap<Long, MetaContent>()
                        val epgGroup = HashMap<Long, EPGDomain>()

                        val continueWatchingList = mutableListOf<Any>()

                        if (contentIdsToLoad.isNotEmpty()) {
                            // All content ids are fetched in one batch and indexed by id for the
                            // lookup below.
                            for (contents in ContentWorker.loadMetaContentByIds(context, contentIdsToLoad)) {
                                contentGroup[contents.id] = contents
                            }
                        }

                        // Each programme is first looked up one by one in the local database. Only
                        // the ids not found there are fetched together through loadEPGByIds.
                        if (programIdsToLoad.isNotEmpty()) {
                            val notLoadedByDbEpgIds = mutableListOf<Long>()
                            for (id in programIdsToLoad) {
                                val epgDomain = ChannelWorker.getEpgById(context.contentResolver, id)
                                if (epgDomain != null) {
                                    epgGroup[id] = epgDomain
                                } else {
                                    notLoadedByDbEpgIds.add(id)
                                }
                            }
                            if (notLoadedByDbEpgIds.isNotEmpty()) {
                                // If loadEPGByIds returns null, the !! throws. The catch below
                                // prints the error, and no continue-watching list is posted for
                                // this message.
                                for (epginDomain in ChannelWorker.loadEPGByIds(context, notLoadedByDbEpgIds)!!) {
                                    epgGroup[epginDomain.epg.id] = epginDomain
                                }
                            }
                        }

                        // Walks the capped history again, so the posted list keeps the
                        // newest-first order.
                        for (mediaPositionDomain in historySublist) {
                            if (mediaPositionDomain.contentType == MediaPositionDomain.ContentType.VIDEOMOVIE) {
                                val metaContent = contentGroup[mediaPositionDomain.id]
                                // Only episodes and videos with a positive duration are shown; a
                                // missing content entry, another type, or no duration drops the
                                // item.
                                if (metaContent != null && (metaContent.type == MetaContentType.episode || metaContent.type == MetaContentType.video)) {
                                    if (metaContent.duration != null && metaContent.duration > 0) {
                                        // Value 5100 with duration 6000 gives exactly 0.85, which
                                        // is kept; value 5200 gives about 0.867, which is hidden.
                                        val percentProgress = mediaPositionDomain.value.toFloat() / metaContent.duration.toFloat()
                                        //Hide the film when viewing > 85%
                                        if (percentProgress > 0.85) continue
                                        val model = ContentWithProgress(percentProgress, mediaPositionDomain.value, MetaContentDomain(metaContent))
                                        continueWatchingList.add(model)
                                    }
                                }
                            } else if (mediaPositionDomain.contentType == MediaPositionDomain.ContentType.PROGRAM) {
                                // A programme whose EPG could not be loaded from either source is
                                // skipped.
                                val epg = epgGroup[mediaPositionDomain.id] ?: continue
                                var model: ContentWithProgress
                                var favourite = 0F
                                // Without start and end dates, progress stays 0 and the programme
                                // is still listed.
                                if (epg.epg.startDate != null && epg.epg.endDate != null) {
                                    val durationSec = (epg.epg.endDate.time - epg.epg.startDate.time) / 1000
                                    favourite = (mediaPositionDomain.value - epg.epg.startDate.time / 1000).toFloat() / durationSec.toFloat()
                                    //Hide the program when viewing > 85%
                                    if (favourite > 0.85) continue
                                }
                                
                                // A recordable programme is dropped when its channel is found and
                                // isTstvAvailable rejects it; if the channel lookup returns null,
                                // the programme is kept.
                                if (epg.epg.recordable) {
                                    val channel = ChannelWorker.getChannelById(context, epg.epg.channelId)
                                    if (channel != null) {
                                        if (!ContentWorkerEpgUtils.isTstvAvailable(epg, channel)) {
                                            continue
                                        }
                                    }
                                }
                                model = ContentWithProgress(favourite, mediaPositionDomain.value, epg)
                                continueWatchingList.add(model)
                            }
                        }
                        // The header map is only inserted at index 0 when there are real items, so
                        // an empty list is posted without a header.
                        if (continueWatchingList.size > 0) {
                            val header = HashMap<String, Any>()
                            header["header"] = true
                            continueWatchingList.add(0, header)
                        }
                        // The qualifier is needed because the local continueWatchingList shadows
                        // the LiveData field of the same name.
                        this@MainFragmentViewModel.continueWatchingList.postValue(continueWatchingList)
                    }
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Clears continue watching at once, then queues every category in this order. trySend results
     * are ignored, so codes that do not fit in a full buffer are dropped without notice.
     */
    fun update() {
        continueWatchingList.postValue(listOf())
        actor.trySend(MainPageCategoryView.CHANNEL)
        actor.trySend(MainPageCategoryView.PROGRAM)
        actor.trySend(MainPageCategoryView.SERIES)
        actor.trySend(MainPageCategoryView.MOVIE)
        actor.trySend(MainPageCategoryView.TOP_PROGRAMS)
        actor.trySend(MainPageCategoryView.RECOMMENDATION)
        actor.trySend(MainPageCategoryView.PROVIDER)
        actor.trySend(MainPageCategoryView.RECORDED_PROGRAMS)
        actor.trySend(MainPageCategoryView.CONTINUE_WATCHING)
    }
}
