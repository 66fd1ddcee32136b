/*
 * Suspend loader for the serial screen's list of titles in the same genres, run by
 * NewSerialViewModel in a coroutine with the scope argument unused.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.loaders.async.tasks.SearchMoviesByGenresLoader
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils

/**
 * Loads titles that share this content's genres; the genre ids come from its comma-separated
 * genresIds string.
 */
class SameGenreTitlesLoad(private val contentDomain: MetaContentDomain, private val model: NewSerialViewModel) :
    suspend (CoroutineScope) -> List<MetaContentDomain> {
    override suspend fun invoke(scope: CoroutineScope):List<MetaContentDomain>{
        // The parsed ids go to the loader as they are; nothing here checks for an empty or
        // malformed list.
        val genresIds = ArrayUtils.arrayFromStringSeparatedByComma(contentDomain.genresIds)
        // No try/catch here, so a loader failure propagates to the caller instead of posting to
        // errorLiveData.
        return SearchMoviesByGenresLoader(model.context, genresIds, false).loadInBackgroundCustom()
    }
}
