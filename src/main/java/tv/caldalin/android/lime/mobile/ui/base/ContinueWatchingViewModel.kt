/*
 * Builds the three continue-watching lists for the main page (movies, TV programs, and recorded
 * programs) from the locally stored playback history. Each category loads in its own coroutine on
 * the Default dispatcher. It reads the history through the content resolver, sorts it newest
 * first, resolves the content, drops items watched past 85% or no longer playable, and posts the
 * result to a LiveData. The recorded list reuses the program list and keeps only programs that
 * match an NPVR record with RECORDED status; those records are fetched by bridging a callback into
 * a suspend call. The app variant decides whether the lists hold ContentWithProgress wrappers or
 * plain domain objects.
 */
package tv.caldalin.android.lime.mobile.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.ArrayList
import java.util.HashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.exeptions.EmptyResultException
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType
import tv.caldalin.android.smartplayer.enums.EAppVariant

class ContinueWatchingViewModel : ViewModel(), CoroutineScope {
    /**
     * SupervisorJob keeps one failing category coroutine from cancelling its siblings. The empty
     * handler discards any uncaught exception, so a failed category just leaves its LiveData at
     * its previous value.
     */
    private val parentJob: Job = SupervisorJob()
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    /**
     * Loading runs off the main thread because it makes blocking content-resolver and worker
     * calls, which is why results are delivered with postValue.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Default + parentJob + exceptionHandler
    private val context: BaseApp = BaseApp.getInstance()

    /**
     * Element type depends on the app variant: ContentWithProgress, or MetaContentDomain /
     * EPGDomain, hence List<Any>.
     */
    val movieList = MutableLiveData<List<Any>>()
    val programList = MutableLiveData<List<Any>>()
    val recordedProgramList = MutableLiveData<List<Any>>()

    /**
     * Read each time getRecords runs, so a different NpvrManager assigned before loadData is the
     * one used for the recorded category.
     */
    var npvrManager = NpvrManager()

    /**
     * Returns the launched Job; the when has no branch for other ids, so any other category id
     * completes without posting anything.
     */
    private fun loadCategoryData(categoryId: Int) = launch {
        when (categoryId) {
            MainPageCategoryView.MOVIE -> {
                movieList.postValue(getMovieListFromMediaPositions())
            }

            MainPageCategoryView.PROGRAM -> {
                programList.postValue(getProgramListFromMediaPositions())
            }

            MainPageCategoryView.RECORDED_PROGRAMS -> {
                // This local shadows the programList property, which is why the recorded list is
                // posted through this@ContinueWatchingViewModel below.
                val programList = getProgramListFromMediaPositions()
                val recordMap = getRecordedProgramMap()

                val recordedProgramList = mutableListOf<Any>()

                // Checking only the first element works because each return branch of
                // getProgramListFromMediaPositions builds a list of a single element type. For an
                // empty list the flag is false and the loop does not run.
                val isCWP = programList.isNotEmpty() && programList[0] is ContentWithProgress

                for (programListItem in programList) {

                    val content = when (isCWP) {
                        true -> (programListItem as ContentWithProgress).content as EPGDomain
                        false -> programListItem as EPGDomain
                    }

                    // The item is kept in its original form, so the recorded list keeps the
                    // ContentWithProgress wrapping and the newest-first order of the program list.
                    if (recordMap.containsKey(content.id)) {
                        recordedProgramList.add(programListItem)
                    }
                }
                this@ContinueWatchingViewModel.recordedProgramList.postValue(recordedProgramList)
            }
        }
    }

    /**
     * Gets movie list from media positions
     * Returns list with ContentWithProgress objects if the app variant shows progress on main page posters
     * Returns list with MetaContentDomain objects otherwise
     */
    internal fun getMovieListFromMediaPositions(): List<Any>  {
        val mediaPositionList = MediaPositionDomain.loadHistoryMediaPositions(context.getContentResolver())
        // Sorting in place makes both later passes, and therefore the returned list, run from most
        // recent to oldest.
        sortMediapositionsByDescDate(mediaPositionList as ArrayList<MediaPositionDomain>)
        val metaIds: ArrayList<Long> = ArrayList()
        mediaPositionList.forEach { mediaPosition ->
            when (mediaPosition.contentType) {
                MediaPositionDomain.ContentType.VIDEOMOVIE -> {
                    metaIds.add(mediaPosition.id)
                }
                else -> {}
            }
        }
        val list = mutableListOf<Any>()
        val listCWPanotherclient = mutableListOf<Any>()

        if (metaIds.isNotEmpty()) {

            val metaContentList: List<MetaContent> =
                ContentWorker.loadMetaContentByIds(context, metaIds)
            // Indexing by id lets the second pass follow the sorted history order instead of the
            // order returned by the loader; ids the loader did not return are silently dropped.
            val metaContentMetaHashMap = hashMapOf<Long, MetaContent>()

            metaContentList.forEach { metaContent ->
                metaContentMetaHashMap[metaContent.id] = metaContent
            }

            mediaPositionList.forEach { mediaPosition ->
                when (mediaPosition.contentType) {
                    MediaPositionDomain.ContentType.VIDEOMOVIE -> {
                        val metaContent = metaContentMetaHashMap[mediaPosition.id]

                        // A positive duration is required before dividing, and only episode and
                        // video meta types qualify.
                        if (metaContent != null
                            && ((metaContent.getType() == MetaContentType.episode) || (metaContent.getType() == MetaContentType.video))
                            && metaContent.duration != null
                            && metaContent.duration > 0
                        ) {
                            // Progress is the stored position divided by the duration. For
                            // example, position 3000 with duration 6000 gives 0.5 and is kept,
                            // while 5400/6000 = 0.9 is dropped. Exactly 0.85 is still kept.
                            val progress: Float =
                                (mediaPosition.value.toFloat() / metaContent.duration!!.toFloat())

                            if (progress <= 0.85) {
                                val contentDomain = MetaContentDomain(metaContent)
                                // Both lists are filled in step with the same items and order;
                                // only one of them is returned, chosen by the app variant.
                                listCWPanotherclient.add(
                                    ContentWithProgress(
                                        progress,
                                        mediaPosition.value,
                                        contentDomain
                                    )
                                )
                                list.add(contentDomain)
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
        if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            return listCWPanotherclient
        } else {
            return list
        }
    }

    /**
     * Gets program list from media positions
     * Returns list with ContentWithProgress objects if the app variant shows progress on main page posters
     * Returns list with EPGDomain objects otherwise
     */
    internal fun getProgramListFromMediaPositions(): List<Any>  {
        val mediaPositionList = MediaPositionDomain.loadHistoryMediaPositions(context.getContentResolver())
        sortMediapositionsByDescDate(mediaPositionList as ArrayList<MediaPositionDomain>)
        val programIdList = ArrayList<Long>()

        mediaPositionList.forEach { mediaPosition ->
            when (mediaPosition.contentType) {
                MediaPositionDomain.ContentType.PROGRAM -> programIdList.add(mediaPosition.id)
                else -> {}
            }
        }
        val list = mutableListOf<Any>()
        val listCWPanotherclient = mutableListOf<Any>()

        if (programIdList.isNotEmpty()) {
            val epgDomains = HashMap<Long, EPGDomain>()
            val idListNotExistInDb = ArrayList<Long>()

            // The local database is tried first per id; misses are gathered so the remote load
            // happens once as a batch.
            for (id in programIdList) {
                val epgDomain =
                    ChannelWorker.getEpgById(context.getContentResolver(), id)
                if (epgDomain != null) {
                    epgDomains[id] = epgDomain
                } else {
                    idListNotExistInDb.add(id)
                }
            }

            if (idListNotExistInDb.isNotEmpty()) {
                val epgDomainsList = ChannelWorker.loadEPGByIds(context, idListNotExistInDb)!!
                for (epgDomain in epgDomainsList) {
                    // Remote results are keyed by their own epg id, so an id the remote load does
                    // not return has no entry and its history item is skipped.
                    epgDomains[epgDomain.epg.id] = epgDomain
                }
            }
            mediaPositionList.forEach { mediaPosition ->
                when (mediaPosition.contentType) {
                    MediaPositionDomain.ContentType.PROGRAM -> {
                        val epgDomain = epgDomains[mediaPosition.id]
                        if (epgDomain != null) {
                            // Progress stays 0 when either date is missing, and such a program is
                            // kept without the 85% check.
                            var progress = 0f
                            if (epgDomain.epg.startDate != null && epgDomain.epg.endDate != null) {
                                // Duration is in seconds (dates are milliseconds / 1000). The
                                // stored position is compared against the start in seconds, so it
                                // is treated as an absolute timestamp. For example, a 3600 s
                                // program with a position 1800 s after its start gives 0.5.
                                val duration = (epgDomain.epg.endDate!!.getTime() - epgDomain.epg.startDate!!.getTime()) / 1000
                                progress =
                                    (mediaPosition.value - epgDomain.epg.startDate!!.getTime() / 1000).toFloat()
                                progress /= duration.toFloat()

                                if (progress > 0.85) {
                                    return@forEach
                                }
                            }

                            // Only recordable programs on a channel that can be found are checked
                            // for TSTV. A non-recordable program, or one whose channel lookup
                            // returns null, is kept.
                            if (epgDomain.epg.recordable) {
                                val channel = ChannelWorker.getChannelById(
                                    context,
                                    epgDomain.epg.channelId
                                )
                                if (channel != null) {
                                    if (!ContentWorkerEpgUtils.isTstvAvailable(
                                            epgDomain,
                                            channel
                                        )
                                    ) {
                                        return@forEach
                                    }
                                }
                            }
                            listCWPanotherclient.add(
                                ContentWithProgress(
                                    progress,
                                    mediaPosition.value,
                                    epgDomain
                                )
                            )
                            list.add(epgDomain)
                        }
                    }
                    else -> {}
                }
            }
        }
        if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            return listCWPanotherclient
        } else {
            return list
        }
    }

    /**
     * Maps EPGDomain id to an EPGDomain that carries its recorded-program item, used to test which
     * history programs have a finished recording.
     */
    internal suspend fun getRecordedProgramMap(): HashMap<Long, EPGDomain> {
        val npvrRecords = getRecords()
        val recordMap = hashMapOf<Long, EPGDomain>()

        // A null record list yields an empty map.
        npvrRecords?.forEach { item ->
            val status =
                RecordedProgramDomain.NPVRStatus.values()[item.npvrRecord.getStatus()]
            val epg = item.npvrRecord.epg


            if (status == RecordedProgramDomain.NPVRStatus.RECORDED) {
                val recordedProgramDomain = EPGDomain(epg)
                recordedProgramDomain.recordedProgram = item
                // If two records share an EPG id, the later one in the list replaces the earlier.
                recordMap[recordedProgramDomain.id] = recordedProgramDomain
            }
        }
        return recordMap
    }

    /**
     * Turns NpvrManager's callback into a suspend result. The callback must fire exactly once: a
     * second resume throws IllegalStateException, and no call leaves the coroutine suspended.
     */
    private suspend fun getRecords(): List<RecordedProgramDomain>? =
        suspendCoroutine { continuation ->
            npvrManager.getRecords(object : NpvrManager.ICallback<List<RecordedProgramDomain>> {
                override fun onSuccess(result: List<RecordedProgramDomain>) {
                    continuation.resume(result)
                }

                override fun onError(t: Throwable) {
                    // "No records" arrives as an EmptyResultException and is treated as an empty
                    // list. Any other error is rethrown in the category coroutine and ends up in
                    // the silent exception handler.
                    if (t is EmptyResultException)
                       continuation.resume(emptyList())
                    else
                        continuation.resumeWithException(t)
                }
            })
        }

    /**
     * Orders the list newest first by date millis, in place. For example, entries at 100 and 200
     * ms end up as 200, then 100.
     */
    fun sortMediapositionsByDescDate(mediaPositionList: java.util.ArrayList<MediaPositionDomain>) {
        mediaPositionList.sortWith(object : Comparator<MediaPositionDomain> {
            override fun compare(object1: MediaPositionDomain, object2: MediaPositionDomain): Int {
                val time1 = object1.date.millis
                val time2 = object2.date.millis
                // Explicit comparison instead of subtracting the two longs avoids overflow when
                // converting to the Int result.
                return if (time1 == time2) 0 else if (time2 < time1) -1 else 1
            }
        })
    }

    /**
     * Each category is launched as its own coroutine. Their completion order is not defined, and a
     * failure in one does not cancel parentJob or the others.
     */
    fun loadData() {
        // Each call starts three new coroutines without cancelling earlier ones, so repeated calls
        // can post overlapping results to the same LiveData in any order.
        loadCategoryData(MainPageCategoryView.MOVIE)
        loadCategoryData(MainPageCategoryView.PROGRAM)
        loadCategoryData(MainPageCategoryView.RECORDED_PROGRAMS)
    }
}
