package tv.caldalin.android.lime.mobile.ui.base.channels

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader

/** Loads the saved playback position of the selected program. */
internal class InitFirstEpgPositionLoader(
    private val fragment: BaseEpgPlayFragment,
    private val selectedEpgDomain: EPGDomain?
) {

    /** Returns the saved position, or null if there is none. */
    fun load(): MediaPositionDomain? {
        // A null program is looked up with id 0; the caller ignores the result in that case.
        return MediaPositionsLoader(fragment.mContext, selectedEpgDomain?.id ?: 0L).loadPosition()
    }
}
