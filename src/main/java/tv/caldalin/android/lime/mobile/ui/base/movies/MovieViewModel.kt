/*
 * Loads films page by page for a filter and publishes them through filmsLiveData in backend order.
 * loadFilmsByFilter stores the filter and offset, then starts _loadByFilter in the view model's
 * scope. When the stored preference allows it, that coroutine fetches a page of items from the
 * backend and adds their ids to an ordered set. It then reads every id gathered so far from the
 * local database. Passing a new filter clears the gathered ids first.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

class MovieViewModel : ViewModel() {
    val baseApp = BaseApp.getInstance()
    var metaContentType = MetaContentType.video.toString()
    val filmsLiveData = MutableLiveData<List<MetaContentDomain>>()
    lateinit var filterValue: FilterValue
    var isNewFilter = false
    var shouldLoadNewData = true
    private var lastViewdPosition = 0
    private val pageSize = 40
    /**
     * The default mutableSetOf keeps insertion order, so ids stay in backend order across pages
     * and repeated ids are kept only once.
     */
    val orderedSetMetaContentIdsFromBackend = mutableSetOf<Long>()

    fun loadFilmsByFilter(fromPosition: Int, filterValue: FilterValue, isNewFilter: Boolean) {
        this.filterValue = filterValue
        this.isNewFilter = isNewFilter
        // Example: fromPosition 0 gives offset 0, and fromPosition 39 gives 40, so the request
        // covers 40 to 80.
        lastViewdPosition = if (fromPosition == 0) 0 else fromPosition + 1
        viewModelScope.launch {
            _loadByFilter()
        }
    }

    private suspend fun _loadByFilter() {
        if (isNewFilter) {
            orderedSetMetaContentIdsFromBackend.clear()
        }
        var filmSet: List<MetaContentDomain> = emptyList()

        try {
            // When the flag is false, the backend is not called, but the database is still queried
            // with the ids already gathered.
            val contents: List<MetaContent>? = if (PreferenceUtils.getBoolean("key_app_is_load_vod", false)) {
                withContext(Dispatchers.IO) {
                    ContentWorker.loadMetaContentByFilter(
                        baseApp, metaContentType,
                        lastViewdPosition,
                        lastViewdPosition + pageSize, filterValue
                    )
                }
            } else {
                null
            }
            contents?.let {
                orderedSetMetaContentIdsFromBackend.addAll(contents.map { it.id })
            }
            // All gathered ids are queried each time, so the posted list grows with every page.
            filmSet = withContext(Dispatchers.IO) {
                getMoviesFromDatabase(orderedSetMetaContentIdsFromBackend.toList())
            }
        } catch (ex: Throwable) {
            // Any failure leaves filmSet empty, so an empty list is posted.
            ex.printStackTrace()
        }
        filmsLiveData.postValue(sortAsBackend(filmSet))
        // This is reset after posting, on both success and failure.
        shouldLoadNewData = true //just set if it finished loading

    }

    /**
     * Example: set order 5, 2, 9 and data holding 9 and 5 gives 5, 9; ids with no row are dropped.
     */
    private fun sortAsBackend(data: List<MetaContentDomain>): List<MetaContentDomain> {
        if (data.isEmpty()) {
            return data
        }
        val mapData = HashMap<Long, MetaContentDomain>()
        for (item in data) {
            mapData[item.metaContent.id] = item
        }
        val sortedList = mutableListOf<MetaContentDomain>()
        for (metaId in orderedSetMetaContentIdsFromBackend) {
            mapData[metaId]?.let {
                sortedList.add(it)
            }
        }
        return sortedList
    }

    internal fun getMoviesFromDatabase(contentIds: List<Long>): List<MetaContentDomain> {
        return ContentWorker.getMetContentListByIds(baseApp, contentIds)

    }
}
