/*
 * Loads one episode's full details for the serial screen as a suspend function that the view model
 * runs in a coroutine, publishing the episode's description through its LiveData along the way.
 * The scope argument is unused. An exception from either load propagates to the caller, and then
 * no description is posted.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain

class EpisodeDetailsLoad(private val episode: MetaContentDomain, private val model: NewSerialViewModel) :
    suspend (CoroutineScope) -> MetaContentDomain {
    override suspend fun invoke(scope: CoroutineScope): MetaContentDomain {
        // Details and description are two separate loads for the same episode id, run one after
        // the other.
        val currentEpisode = ContentWorker.loadDetailsFromUC(episode.metaContent.id, model.context)
        val episodeDescriptionResult = ContentWorker.loadDescriptionFromUC(episode.metaContent.id)
        // postValue lets this be called off the main thread; the description is published before
        // the details are returned.
        model.episodeDescriptionLiveData.postValue(episodeDescriptionResult)
        return currentEpisode
    }
}
