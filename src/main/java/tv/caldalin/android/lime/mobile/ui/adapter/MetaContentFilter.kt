/*
 * Filters a list of MetaContentDomain items against the current FilterValue and hands the items
 * that pass to MoviesAdapter. The list given to setContent is kept, so assigning a new filter
 * filters the same list again. Each pass cancels the previous job, runs in the supplied coroutine
 * scope and does the predicate work on Dispatchers.Default. An item passes only when every rating
 * range, the country selection and the year buckets all accept it. Year and country checks compare
 * against localized strings read from resources.
 */
package tv.caldalin.android.lime.mobile.ui.adapter

import android.content.res.Resources
import android.text.TextUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain

class MetaContentFilter(
    coroutineScope: CoroutineScope,
    private val moviesAdapter: MoviesAdapter,
    private val mResources: Resources) : CoroutineScope by coroutineScope {

    /**
     * Inclusive upper bound for the "new" year bucket: an item passes it when newDays is between 0
     * and 14.
     */
    private val daysForNew = 14
    private var data: List<MetaContentDomain>? = null
    private var filteringJob: Job? = null

    /**
     * The setter filters the stored list again at once; before setContent is called it only stores
     * the value. A null filter publishes the list unchanged.
     */
    var filter: FilterValue ? = null
        set(value) {
            field = value
            data?.let { performFiltering(it) }
        }

    fun setContent(data: List<MetaContentDomain>) {
        this.data = data
        performFiltering(data)
    }

    private fun performFiltering(data: List<MetaContentDomain>) {
        // Cancelling the earlier pass makes its withContext call throw CancellationException when
        // it resumes, so an older result is not published over a newer one.
        filteringJob?.cancel()
        filteringJob = launch {
            // The filter is read when the coroutine runs, not when the pass was requested.
            if (filter == null) {
                // no filter value, return the same data
                publishResults(data)
                return@launch
            }
            // The predicates run on the Default dispatcher; publishResults then runs back on the
            // scope's own dispatcher.
            val list = withContext(Dispatchers.Default) {
                data.filterNot {
                    isHidden(it)
                }
            }
            publishResults(list)
        }
    }

    /**
     * Filter result pull for main data.
     * @param filteredResult new data matches some filter value.
     */
    fun publishResults(filteredResult: List<MetaContentDomain>) {
        moviesAdapter.setContent(filteredResult)
    }

    /**
     * Determine if the filtratable movie should be hidden given the filter settings.
     * @param filterableDomain The filtratable domain.
     * @return true, should be hidden, false else.
     */
    internal fun isHidden(filterableDomain: MetaContentDomain): Boolean {
        val kinopoiskRating = filterableDomain.kinopoiskRating
        val imdbRating = filterableDomain.imdbRating
        val rating = filterableDomain.rating
        val country = filterableDomain.country
        val year = filterableDomain.year
        // newDays must be non-null here, otherwise this throws a NullPointerException while
        // filtering.
        val newDays :Int = filterableDomain.newDays!!
        return !isCorrectForFilter(kinopoiskRating, imdbRating, rating, country, year, newDays)
    }

    private fun isCorrectForFilter(kRate: Float?, idbmRate: Float?,
                                   iRate: Float?, country: String, year: String?, newDays: Int): Boolean {
        // With no filter, every item is accepted.
        val filter: FilterValue = filter ?: return true
        // A rating passes when it is positive and inside the inclusive range, or when the range is
        // at its full span of 1..10. For example, with range [3, 7] a rating of 5.5 passes, while
        // a null or 0 rating fails unless the range is [1, 10].
        val kpEnabled: Boolean = (kRate != null && kRate > 0) && (kRate >= filter.mKinopoiskRate[0]) && (kRate <= filter.mKinopoiskRate[1])
                || filter.mKinopoiskRate[0] == 1 && filter.mKinopoiskRate[1] == 10
        val imdbEnabled = (idbmRate != null && idbmRate > 0) && (idbmRate >= filter.mIdbmRate[0]) && (idbmRate <= filter.mIdbmRate[1])
                || filter.mIdbmRate[0] == 1 && filter.mIdbmRate[1] == 10
        // The iTunes scale spans 1..5, so only [1, 5] counts as unfiltered for that rating.
        val itunesEnabled = (iRate != null && iRate > 0) && (iRate >= filter.mItunesRate[0]) && (iRate <= filter.mItunesRate[1])
                || filter.mItunesRate[0] == 1 && filter.mItunesRate[1] == 5
        val countryEnabled: Boolean = isCountry(country)
        val yearEnabled: Boolean = isYear(year, newDays.toLong())
        return kpEnabled && imdbEnabled && itunesEnabled && countryEnabled && yearEnabled
    }

    /**
     * A plain number is treated as a single release year. Any other text, such as "2005 - 2012",
     * goes to the range check in isYearForSerial.
     */
    private fun isYear(year: String?, newDays: Long): Boolean {
        if (filter!!.mYears == null) return true
        if (year == null) return false
        // this parse is run in background - it's ok to try catch exceptions here
        return try {
            isYearForMovie(year.toInt(), newDays)
        } catch (e: NumberFormatException) {
            isYearForSerial(year, newDays)
        }
    }

    private fun isYearForMovie(curYear: Int, newDays: Long): Boolean {
        val filter: FilterValue = filter!!
        // Selection is tested by substring search in the array's contentToString text, which looks
        // like "[a, b]". The six labels map to these buckets: before 1980, the 1980s, the 1990s,
        // the 2000s, 2010 and later, and "new", which ignores the year.
        val a1970_1979 = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[0]) && curYear < 1980
        val a1980_1989 = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[1]) && (curYear in 1980..1989)
        val a1990_1999 = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[2]) && (curYear in 1990..1999)
        val a2000_2009 = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[3]) && (curYear in 2000..2009)
        val a2010_Later = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[4]) && curYear >= 2010
        val aNew = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[5]) && newDays >= 0 && newDays <= daysForNew
        return a1970_1979 || a1980_1989 || a1990_1999 || a2000_2009 || a2010_Later || aNew
    }

    private fun isYearForSerial(year: String, newDays: Long): Boolean {
        val filter: FilterValue = filter!!
        val a1970_1979 = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[0])
        val a1980_1989 = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[1])
        val a1990_1999 = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[2])
        val a2000_2009 = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[3])
        val a2010_Later = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[4])
        val aNew = filter.mYears.contentToString().contains(mResources.getStringArray(R.array.filterYearsPseudonims)[5])
        // this parse is run in background - it's ok to try catch exceptions here
        val years = year.split(" - ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val startYear = years[0].toInt()
        val endYear = years.getOrNull(1)?.trim()?.toIntOrNull() ?: startYear
        // A range matches a bucket when either endpoint falls in it. So 1975 - 1995 matches the
        // 1970s and 1990s buckets but not the 1980s bucket.
        val isStartYear = a1970_1979 && (startYear < 1980 || endYear < 1980)
        val is1980Year = a1980_1989 && (startYear in 1980..1989 || endYear in 1980..1989)
        val is1990Year = a1990_1999 && (startYear in 1990..1999 || endYear in 1990..1999)
        val is2000Year = a2000_2009 && (startYear in 2000..2009 || endYear in 2000..2009)
        val isLastYear = a2010_Later && (startYear >= 2010 || endYear >= 2010)
        val isNewYear = aNew && newDays >= 0 && newDays <= daysForNew
        return isStartYear || is1980Year || is1990Year || is2000Year || isLastYear || isNewYear
    }

    private fun isCountry(country: String): Boolean {
        val filter: FilterValue = filter!!
        // With no country selection, every item passes. An item with an empty country fails once
        // any country is selected.
        if (filter.mCountries == null) {
            return true
        }
        if (TextUtils.isEmpty(country)) {
            return false
        }
        val filterCntr = filter.mCountries.contentToString()
        val other: String = mResources.getString(R.string.btn_movies_filters_ratings_country_other)
        // When "other" is selected, the result depends only on the synonym lists: the item passes
        // when its country is not found in the USA or Russia synonym text.
        if (filterCntr.contains(other)) {
            val usa: String = mResources.getStringArray(R.array.moviesFilterUsaSynonims).contentToString()
            val rassia: String = mResources.getStringArray(R.array.moviesFilterRassiaSynonims).contentToString()
            return !usa.contains(country) && !rassia.contains(country)
        }
        // Otherwise the item passes when its country text appears anywhere inside the bracketed
        // list of selected countries.
        return filterCntr.contains(country)
    }
}
