/*
 * Fetches the season list of one serial for NewSerialViewModel as a suspend function run in a
 * coroutine. Each call builds a SerialSeasonsLoader and runs its load directly; the scope argument
 * is not used.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.loaders.async.SerialSeasonsLoader

class SerialSeasonsLoad(private val model: NewSerialViewModel, private val serialId: Long) :
    suspend (CoroutineScope) -> List<SerialSeasonDomain> {
    override suspend fun invoke(scope: CoroutineScope):List<SerialSeasonDomain>{
        // An empty list is returned on any exception, after posting its message, so an error and a
        // serial without seasons return the same list.
        return try {
            SerialSeasonsLoader(model.context, serialId).loadInBackgroundCustom()
        } catch (e: Exception){
            // e.message may be null, and then null is what gets posted.
            model.errorLiveData.postValue(e.message)
            mutableListOf<SerialSeasonDomain>()
        }
    }
}
