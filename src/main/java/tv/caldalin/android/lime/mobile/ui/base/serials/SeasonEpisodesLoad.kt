/*
 * Loads the episodes of one season for the serial screen's view model as a suspend function. Each
 * call builds a new SeriesBySeasonSaveLoader and runs its load directly, with the scope argument
 * unused.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.loaders.async.SeriesBySeasonSaveLoader

class SeasonEpisodesLoad(private val model: NewSerialViewModel, private val seasonId: Long) :
    suspend (CoroutineScope) -> MutableList<MetaContentDomain> {
    override suspend fun invoke(scope: CoroutineScope):MutableList<MetaContentDomain>{
        // Any failure posts its message to errorLiveData and yields an empty list, so callers
        // never see the exception.
        return try {
            SeriesBySeasonSaveLoader(model.context, seasonId).loadInBackgroundCustom()
        } catch (e: Exception){
            model.errorLiveData.postValue(e.message)
            // A new mutable list is returned each time, matching the MutableList return type, so
            // callers may change it.
            mutableListOf<MetaContentDomain>()
        }
    }
}
