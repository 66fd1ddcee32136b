/*
 * Pages catch-up programme listings from the CatchUpDAO into an insertion-ordered cache and posts
 * the ones that have already started to epgLiveData. The shouldLoadNewData flag lets only one load
 * run at a time. Each load runs on the Default dispatcher under parentJob, which onCleared
 * cancels. Every post sends the whole cache, not only the newest page.
 */
package tv.caldalin.android.lime.mobile.ui.base.my

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.db.domen.CatchUpProgramDomain
import tv.caldalin.android.sdk.sdp.dao.CatchUpDAO

class CatchUpViewModel : ViewModel(), CoroutineScope {

    private val parentJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + parentJob

    private val context: Context = BaseApp.getInstance().applicationContext

    val epgLiveData: MutableLiveData<List<CatchUpProgramDomain>> = MutableLiveData()
    var shouldLoadNewData = true
    /**
     * Keyed by programme id, so a row fetched twice replaces its earlier entry but keeps its first
     * position.
     */
    private val loadedProgramsMap = LinkedHashMap<Long, CatchUpProgramDomain>()
    private var lastViewdPosition = 0
    private val pageSize = 40

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }

    fun loadCatchUpEpgs(fromPosition: Int) {
        if (shouldLoadNewData) {
            shouldLoadNewData = false
            // Non-zero positions are shifted by one. For example, fromPosition 39 gives 40, so the
            // next request asks for rows 40 to 80.
            lastViewdPosition = if (fromPosition == 0) 0 else fromPosition + 1
            launch {
                load()
            }
        }
    }

    private suspend fun load() {
        var publishedData = loadedProgramsMap.values.toList()
        // A fetch happens only when the cache cannot fill the window. With lastViewdPosition 40,
        // that means fewer than 80 cached programmes.
        if (publishedData.size < lastViewdPosition + pageSize) {
            try {
                loadCatchUpEpgs(context)
                publishedData = loadedProgramsMap.values.toList()
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
        val now = Date().time
        // Programmes that start after the current millisecond clock are left out of this post but
        // stay cached.
        val programs = publishedData.filter { now >= it.startTime() }.toList()
        epgLiveData.postValue(programs)
        // Reset after posting so that the next loadCatchUpEpgs call can start a load.
        shouldLoadNewData = true
    }

    private fun loadCatchUpEpgs(context: Context) {
        val factoryDAO = MetaDataManager.factoryDAO!!
        val catchUpDao = factoryDAO.catchUpDAO

        val catchUpDAO = catchUpDao as CatchUpDAO
        try {
            val dayInSeconds = 60 * 60 * 24L
            // The upper bound is in seconds: the current time plus 86400, one day ahead.
            val to = (Date().time / 1000) + dayInSeconds
            val epgs = catchUpDAO.list(lastViewdPosition, lastViewdPosition + pageSize, to)
            for (epg in epgs) {
                val program = CatchUpProgramDomain(epg)
                loadedProgramsMap[epg.id] = program
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
