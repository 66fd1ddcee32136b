/*
 * Loads a serial's seasons, and the series of a chosen season, on Dispatchers.Default and
 * publishes them through LiveData for the UI to observe. Every launch is a child of parentJob,
 * which onCleared cancels, so unfinished loads stop with the ViewModel. Results are sent with
 * postValue because they are produced off the main thread.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.loaders.async.SerialSeasonsLoader
import tv.caldalin.android.lime.mobile.loaders.async.SeriesBySeasonSaveLoader

class SerialsAndSeasonsViewModel : ViewModel(), CoroutineScope {
    private val parentJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + parentJob

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }

    val mContext: Context = BaseApp.getInstance()
    val serial: MutableLiveData<MetaContentDomain> = MutableLiveData()
    val seasons: MutableLiveData<List<SerialSeasonDomain>> = MutableLiveData()
    /**
     * Null until the first selectSeason call; after that it holds the most recently requested
     * season.
     */
    var lastSelectedSeasonId: Long? = null
    val seriesForSelectedSeason: MutableLiveData<List<MetaContentDomain>> = MutableLiveData()

    /**
     * Each call starts a new load and returns its Job; repeated calls are not merged, and
     * whichever finishes last sets seasons.
     */
    fun getSerialData(mSerialId: Long) = launch {
        val loaderSerial = SerialSeasonsLoader(mContext, mSerialId)
        val mSerialSeasonsList = loaderSerial.loadInBackgroundCustom()
        seasons.postValue(mSerialSeasonsList)
    }

    fun selectSeason(seasonId: Long): Job {
        // Stored before loading, so it keeps the latest request even if an earlier load finishes
        // later; that earlier load's series are then not posted.
        lastSelectedSeasonId = seasonId
        return launch {
            val series = SeriesBySeasonSaveLoader(mContext, seasonId).loadInBackgroundCustom()
            if (lastSelectedSeasonId == seasonId) seriesForSelectedSeason.postValue(series)
        }
    }
}
