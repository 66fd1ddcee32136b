/*
 * Reads the saved playback positions of one content id for the serial screen's view model, as a
 * suspend function run in a coroutine whose scope argument is unused.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader

class MediaPositionsLoad(private val model: NewSerialViewModel, private val id: Long) :
    suspend (CoroutineScope) -> List<MediaPositionDomain> {
    override suspend fun invoke(scope: CoroutineScope): List<MediaPositionDomain> {
        // Failures are reported via errorLiveData, and an empty list stands in for the positions
        // so callers can proceed.
        return try {
            // A new loader is built on each call and used only for this direct load; it is not
            // registered with a LoaderManager.
            MediaPositionsLoader(model.context, id).loadInBackgroundCustom()
        } catch (e: Exception){
            model.errorLiveData.postValue(e.message)
            mutableListOf()
        }
    }
}
