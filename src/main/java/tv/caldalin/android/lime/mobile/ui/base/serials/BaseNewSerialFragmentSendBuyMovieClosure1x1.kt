/*
 * Finds the movie for the episode selected in the fragment's adapter. It checks the local content
 * store first and falls back to a network loader only when nothing is cached.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdLoader

/**
 * Loads movie object.
 */
internal class BaseNewSerialFragmentSendBuyMovieClosure1x1(
    private val fragment: BaseNewSerialFragment
) : suspend (CoroutineScope) -> MovieDomain? {

    override suspend fun invoke(scope: CoroutineScope): MovieDomain? {
        // The double-bang throws a NullPointerException when no episode is selected.
        val selectedEpisodeId = fragment.episodesAdapter.selectedEpisodeId()!!
        var movie = MovieDomain.load(fragment.mContext.contentResolver, selectedEpisodeId)
        if (movie == null) {
            // Not cached locally, load from the server
            movie = MovieByIdLoader(fragment.mContext, selectedEpisodeId).loadInBackground()
        }
        return movie
    }
}
