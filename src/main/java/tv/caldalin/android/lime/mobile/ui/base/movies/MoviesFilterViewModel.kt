/*
 * Backs a movie filter screen with five lists (genres, countries, rubrics, content providers and
 * year ranges), each published through its own LiveData. The genre, country, rubric and provider
 * dictionaries are fetched once into in-memory caches. Each refresh then asks
 * metaDictionaryDAO.filter which ids still match the other dimensions' current selections, keeps
 * only the cached entries with those ids and marks the selected ones. Providers must finish
 * loading first because they rebuild providerIdList, which providerIds falls back to and which
 * every other query passes. Selection setters and resetFilters reload the dependent lists and then
 * set filtersChangedLiveData to true.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerMoviesUtils
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryDomain
import tv.caldalin.android.lime.mobile.model.GenreItem
import tv.caldalin.android.sdk.sdp.dao.MetaDictionaryDAO
import tv.caldalin.android.sdk.sdp.objects.Dictionary
import tv.caldalin.android.sdk.sdp.objects.MetaContentType
import tv.caldalin.android.sdk.sdp.objects.YearRange
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class MoviesFilterViewModel : ViewModel() {
    val context: Context = BaseApp.getInstance().applicationContext
    /**
     * The !! throws during construction if MetaDataManager returns no DAO factory, and the cast
     * throws if the DAO has another type.
     */
    var metaDictionaryDAO: MetaDictionaryDAO = MetaDataManager.getFactoryDAO()!!.metaDictionaryDAO as MetaDictionaryDAO
    val genreListLiveData = MutableLiveData<List<GenreItem>>()
    val countryListLiveData = MutableLiveData<List<DictionarySelectableItem>>()
    val rubricListLiveData = MutableLiveData<List<DictionarySelectableItem>>()
    val providerListLiveData = MutableLiveData<List<DictionarySelectableItem>>()
    val yearRangeListLiveData = MutableLiveData<List<YearRange>>()
    val filtersChangedLiveData = MutableLiveData<Boolean>()
    /**
     * These four caches are filled only while empty, so later loads reuse them and repeat just the
     * DAO filter query.
     */
    val dictionaryGenres = ArrayList<GenreItem>()
    val dictionaryCountries = ArrayList<Dictionary>()
    /**
     * Keyed by dictionary id so _loadRubrics can look up each id returned by the filter query
     * directly.
     */
    val dictionaryRubricMap = HashMap<Long, Dictionary>()
    val dictionaryContentProviders = ArrayList<Dictionary>()
    /**
     * Passed as the last argument of every filter query, so all lists are narrowed to this content
     * type.
     */
    var metaContentType: String = MetaContentType.video.toString()
    /**
     * Replaced on each _loadProviders run with the ids of providers that still match the other
     * filters; it is empty until the first provider load completes.
     */
    var providerIdList: MutableList<Long> = mutableListOf()
    var selectedGenreIds: List<Long>? = null
    /**
     * viewModelScope.launch runs on the main dispatcher, so setting filtersChangedLiveData.value
     * is allowed here. Only the provider job is joined: the genre-independent lists are launched
     * on IO and run in parallel, and the change flag is set without waiting for them.
     */
    fun setSelectedGenreIds(value: List<Long>?, reloadFilters: Boolean) {
            viewModelScope.launch() {
                selectedGenreIds = value
                if (reloadFilters) {
                    loadProviders().join()
                    loadCountries()
                    loadRubrics()
                }
                filtersChangedLiveData.value = true
            }
        }
    var selectedCountryIds: List<Long>? = null
    /**
     * Genres are reloaded instead of countries, because the changed dimension's own list does not
     * depend on its own selection.
     */
    fun setSelectedCountryIds(value: List<Long>?, reloadFilters: Boolean) {
            viewModelScope.launch() {
                selectedCountryIds = value
                if (reloadFilters) {
                    loadProviders().join()
                    loadGenres()
                    loadRubrics()
                }
                filtersChangedLiveData.value = true
            }
        }
    var selectedRubricIds: List<Long>? = null
    var selectedProviderIds: List<Long>? = null
    /**
     * Providers are not reloaded here, since _loadProviders passes no provider ids and its result
     * is not affected by this change.
     */
    fun setSelectedProviderIds(value: List<Long>?, reloadFilters: Boolean) {
            viewModelScope.launch() {
                selectedProviderIds = value
                if (reloadFilters) {
                    loadGenres()
                    loadCountries()
                    loadRubrics()
                }
                filtersChangedLiveData.value = true
            }
        }
    /**
     * Assigning this uses LiveData.setValue, so it must happen on the main thread, and it signals
     * a change without reloading any list.
     */
    var selectedYears: List<String>? = null
        set(value){
            field = value
            filtersChangedLiveData.value = true
        }
    /**
     * The selectedYears assignment already fires filtersChangedLiveData once through its setter,
     * and the launched block fires it again after the reloads start. selectedRubricIds is cleared
     * here, although no setter function reloads lists for it.
     */
    fun resetFilters(){
        selectedGenreIds = null
        selectedCountryIds = null
        selectedProviderIds = null
        selectedRubricIds = null
        selectedYears = null
        viewModelScope.launch {
            loadProviders().join()
            loadGenres()
            loadCountries()
            loadRubrics()
            loadYears()
            filtersChangedLiveData.value = true
        }
    }

    /**
     * Read once when the ViewModel is created. A null profile access level becomes 0 and is passed
     * to every filter query.
     */
    var accessLevelId: Long = DataCache.getInst().curProfile.currentAccessLevelId ?: 0

    /**
     * The providers job is joined first so the later queries see a fresh providerIdList through
     * providerIds.
     */
    fun loadAllData() {
        viewModelScope.launch {
            loadProviders().join()
            loadGenres()
            loadCountries()
            loadRubrics()
            loadYears()
            filtersChangedLiveData.value = true
        }
    }

   /**
    * Returns the genres allowed by the current rubric, country and provider filters, headed by an
    * "all genres" entry. Items are new GenreItem copies, so marking them selected leaves the
    * cached dictionaryGenres untouched.
    */
   suspend fun _loadGenres(): List<GenreItem> {
       if (dictionaryGenres.isEmpty()) {
                val domains = ContentWorker.getGenres(context, null)
                for (genre in domains) {
                    dictionaryGenres.add(GenreItem(genre.genre.id, genre.genre.name, genre.genre.externalId, false))
                }
        }

        // Arguments are positional: genres, rubrics, countries, providers. The genre slot is null
        // here. A selection such as [3, 8] is passed as "3,8", no selection as null, and an empty
        // selection list as an empty string.
        val itemListInDB: List<Long> = metaDictionaryDAO.filter("genre", null, selectedRubricIds?.joinToString(","), selectedCountryIds?.joinToString(","), providerIds.joinToString(","), accessLevelId, metaContentType) ?: listOf()
        val itemList = ArrayList<GenreItem>()
        for (dictionary in dictionaryGenres) {
            if (itemListInDB.contains(dictionary.id)) {
                itemList.add(GenreItem(dictionary.id, dictionary.name, dictionary.externalId, dictionary.isSelected))
            }
        }

       val tempGenreList = ArrayList<Long>()
       var isFalse = false
       // A selected id only counts if its genre survived the DB filter. For example, with
       // selection [5] and listed ids 3 and 5, genre 5 is marked and the "all" item is not. If 5
       // was filtered out, the "all" item stays selected.
       if (!selectedGenreIds.isNullOrEmpty()) {

           for (item in itemList) {
               selectedGenreIds?.forEach { longValue: Long ->
                   if (longValue == item.id) {
                       tempGenreList.add(longValue)
                       item.isSelected = true
                       isFalse = true
                   }
               }
           }
       }
        // The "all genres" entry is selected only when no listed genre is selected
        val allItem = ContentWorkerMoviesUtils.getAllGenresItem(context)
       allItem.isSelected = !isFalse
        itemList.add(0, allItem)
        return itemList

    }
    /**
     * Runs on Dispatchers.IO, so the result is published with postValue rather than setValue.
     */
    fun loadGenres(): Job =

        viewModelScope.launch(Dispatchers.IO) {
            genreListLiveData.postValue(_loadGenres())
        }

    /**
     * Works like _loadGenres, but it has no "all" entry, and the country slot of the query is
     * null.
     */
    suspend fun _loadCountries(): List<DictionarySelectableItem>{
        if (dictionaryCountries.isEmpty()){
            val domains = ContentWorker.getMetaCountries(context)
            for (country in domains) {
                dictionaryCountries.add(country.metaCountries)
            }

        }
        val itemListInDB = metaDictionaryDAO.filter("country", selectedGenreIds?.joinToString(","), selectedRubricIds?.joinToString(","), null, providerIds.joinToString(","), accessLevelId, metaContentType) ?: listOf()
        val itemList = ArrayList<DictionarySelectableItem>()
        for (dictionary in dictionaryCountries) {
            if (itemListInDB.contains(dictionary.id)) {
                itemList.add(DictionarySelectableItem(dictionary))
            }
        }

        val tempCounriesList = ArrayList<Long>()
        if (!selectedCountryIds.isNullOrEmpty()) {
            for (item in itemList) {
                selectedCountryIds?.forEach { longValue: Long ->
                    if (item.dictionary.id == longValue) {
                        tempCounriesList.add(longValue)
                        item.isSelected = true
                    }
                }
            }
        }
        return itemList
    }

    /**
     * Returned Job lets callers join. setSelectedGenreIds and the reset path launch it without
     * waiting.
     */
    fun loadCountries(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            countryListLiveData.postValue(_loadCountries())
        }

    /**
     * Unlike genres and countries, the output order follows the ids returned by the filter query,
     * not the dictionary order. Ids with no cached rubric are skipped.
     */
    suspend fun _loadRubrics(): List<DictionarySelectableItem>{
        if (dictionaryRubricMap.isEmpty()) {
            val loadByRubricsDictionary: List<MetaRubricsDictionaryDomain>? = MetaRubricsDictionaryDomain.loadByRubricsDictionary(context.contentResolver)
            if (loadByRubricsDictionary != null) {
                for (domain in loadByRubricsDictionary) {
                    // A rubric whose dictionary id is null makes the !! throw and aborts the load.
                    dictionaryRubricMap.put(domain.metaDictionary.id!!, domain.metaDictionary)
                }
            }
        }
        // As with the other queries, a null result is treated as no matching rubrics.
        val idRubrics = metaDictionaryDAO.filter("rubric", selectedGenreIds?.joinToString(","), null, selectedCountryIds?.joinToString(","), providerIds.joinToString(","), accessLevelId, metaContentType) ?: listOf()
        val itemList = ArrayList<DictionarySelectableItem>()
        for (id in idRubrics) {
            if (dictionaryRubricMap.containsKey(id)) {
                itemList.add(DictionarySelectableItem(dictionaryRubricMap[id]!!))
            }
        }

        val tempRubricsList = ArrayList<Long>()
        if (!selectedRubricIds.isNullOrEmpty()) {
            for (item in itemList) {
                selectedRubricIds?.forEach { longValue: Long ->
                    if (item.dictionary.id == longValue) {
                        tempRubricsList.add(longValue)
                        item.isSelected = true
                    }
                }
            }
        }
        return itemList
    }
    fun loadRubrics(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            rubricListLiveData.postValue(_loadRubrics())
        }

    /**
     * The provider slot of the query is null, so the result depends only on the genre, rubric and
     * country selections plus access level and content type.
     */
    suspend fun _loadProviders(): List<DictionarySelectableItem>{
        if (dictionaryContentProviders.isEmpty()){
                val dictionaries = ContentWorker.loadContentProvidersFromUC(context)
                dictionaries?.let {
                    for (provider in dictionaries) {
                        dictionaryContentProviders.add(provider)
                    }
                }
        }

        val itemListInDB = metaDictionaryDAO.filter("provider", selectedGenreIds?.joinToString(","), selectedRubricIds?.joinToString(","), selectedCountryIds?.joinToString(","), null, accessLevelId, metaContentType)?: listOf()
        val itemList = ArrayList<DictionarySelectableItem>()
        val newProviderIdList: MutableList<Long> = mutableListOf()
        for (dictionary in dictionaryContentProviders) {
            if (itemListInDB.contains(dictionary.id)) {
                itemList.add(DictionarySelectableItem(dictionary))
                newProviderIdList.add(dictionary.id!!)
            }
        }
        // Replaced in one assignment rather than mutated in place, so providerIds never sees a
        // half-built list.
        providerIdList = newProviderIdList

        val tempProvidersList = ArrayList<Long>()
        if (!selectedProviderIds.isNullOrEmpty()) {
            for (item in itemList) {
                selectedProviderIds?.forEach { longValue: Long ->
                    if (item.dictionary.id == longValue) {
                        tempProvidersList.add(longValue)
                        item.isSelected = true
                    }
                }
            }
        }
       return itemList
    }
    fun loadProviders(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            providerListLiveData.postValue(_loadProviders())
        }

    fun loadYears(): Job =

        viewModelScope.launch(Dispatchers.IO) {
            yearRangeListLiveData.postValue(_loadYears())
        }

    /**
     * Year ranges are not cached. Each call asks ContentWorker again and falls back to built-in
     * decades when that list is empty.
     */
    suspend fun _loadYears():List<YearRange>{
            val yearRangeList2 = ContentWorker.loadYearRangeList(context)
            if (yearRangeList2.isNotEmpty()) {
                return yearRangeList2
            } else {
                return getDefaultYears()
            }
    }

    /**
     * Each recognised string from filterYearsPseudonims adds its decade with id -1. Unrecognised
     * strings add nothing. For example, entries "1990", "2010" and "x" give two decades, followed
     * by the "new" range.
     */
    private fun getDefaultYears(): List<YearRange> {
            val YEARS_PSEUDONIMS = context.resources.getStringArray(R.array.filterYearsPseudonims)
            val yearRangeList = ArrayList<YearRange>()

            for (s in YEARS_PSEUDONIMS) {
                when(s) {
                    "1980" -> yearRangeList.add(YearRange(-1, "1980-1989", 1980, 1989))
                    "1990" -> yearRangeList.add(YearRange(-1, "1990-1999", 1990, 1999))
                    "2000" -> yearRangeList.add(YearRange(-1, "2000-2009", 2000, 2009))
                    "2010" -> yearRangeList.add(YearRange(-1, "2010-2019", 2010, 2019))
                    "2020" -> yearRangeList.add(YearRange(-1, "2020-2029", 2020, 2029))
                }
            }

            // The last range spans from the current year Y to Y+1 and is always appended, even
            // when no array entry matched.
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            yearRangeList.add(YearRange(-1, context.getString(R.string.btn_movies_filters_year_new), currentYear, currentYear+1))
            return yearRangeList
    }

    // Without an explicit provider selection, all providers matching the current filters are used
    val providerIds: List<Long>
        get() = if (!selectedProviderIds.isNullOrEmpty()) selectedProviderIds!! else providerIdList
}
