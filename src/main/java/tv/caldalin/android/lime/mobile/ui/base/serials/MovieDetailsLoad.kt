/*
 * Loads full meta content details by id within a coroutine, using the fragment's context.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain

/**
 * Loads meta content for movie.
 */
internal class MovieDetailsLoad(
    private val movieDomain: MetaContentDomain,
    private val fragment: BaseNewSerialFragment
) : suspend (CoroutineScope) -> MetaContentDomain {

    /**
     * Only the id is read from movieDomain, and the result comes from loadDetailsFromUC.
     */
    override suspend fun invoke(scope: CoroutineScope): MetaContentDomain =
        ContentWorker.loadDetailsFromUC(movieDomain.metaContent.id, fragment.context)
}
