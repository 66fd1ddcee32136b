/*
 * Loads the titles similar to one content item for the serial screen's view model, as a suspend
 * function run in a coroutine with its scope argument unused. It builds a new
 * MovieSimilarContentLoader on each call.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.loaders.async.MovieSimilarContentLoader

class SimilarContentLoad(private val model: NewSerialViewModel, private val contentDomain: MetaContentDomain) :
    suspend (CoroutineScope) -> List<MetaContentDomain> {
    override suspend fun invoke(scope: CoroutineScope):List<MetaContentDomain>{
        // Similar content is keyed by the content's metaContent id; on failure the error message
        // is posted and an empty list returned.
        return try {
            MovieSimilarContentLoader(model.context, contentDomain.metaContent.id)
                .loadInBackgroundCustom()
        } catch (e: Exception){
            model.errorLiveData.postValue(e.message)
            mutableListOf<MetaContentDomain>()
        }
    }
}
