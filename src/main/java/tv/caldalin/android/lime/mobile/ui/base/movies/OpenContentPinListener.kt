/*
 * Continues opening a content item in the movies section once its PIN is confirmed, choosing
 * between the fragment's movie screen and series screen.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

/**
 * Runs after the PIN is accepted. Any type other than video, including unknown ones, opens the
 * series screen.
 */
class OpenContentPinListener(private val contentDomain: MetaContentDomain, private val fragment: BaseMoviesFragment) :
        APinListener() {
    override fun onOkPin() {
        // Only the type field decides the screen; the same content object is handed on unchanged.
        if (contentDomain.metaContent.type == MetaContentType.video) {
            fragment.insertMovieFragment(contentDomain)
        } else {
            fragment.insertSeriesFragment(contentDomain)
        }
    }
}
