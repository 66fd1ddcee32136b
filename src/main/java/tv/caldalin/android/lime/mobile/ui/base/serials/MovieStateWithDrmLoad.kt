/*
 * Loads the meta content state, including DRM data, for one id by running a loader inside a
 * coroutine.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.CoroutineScope
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdWithDrmLoader
import tv.caldalin.android.lime.mobile.model.MetaContentState

/**
 * Loads meta content state with DRM data.
 */
internal class MovieStateWithDrmLoad(
    private val fragment: BaseNewSerialFragment,
    private val metaContentId: Long
) : suspend (CoroutineScope) -> MetaContentState {

    /**
     * The loader runs directly in the calling coroutine, so the caller's dispatcher decides its
     * thread, and the scope argument goes unused.
     */
    override suspend fun invoke(scope: CoroutineScope): MetaContentState =
        MovieByIdWithDrmLoader(fragment.mContext, metaContentId).loadInBackgroundCustom()
}
