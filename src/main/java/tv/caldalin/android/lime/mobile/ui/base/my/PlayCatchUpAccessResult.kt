/*
 * Bridges the access check for a captured programme on the My screen to the fragment, which plays
 * the EPG this result was built with in a new fragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.my

import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.sdk.sdp.objects.EPG

/**
 * Callback for a channel access check; playback of the captured programme starts only once access
 * is granted, and a denial leaves the screen unchanged.
 */
class PlayCatchUpAccessResult(
    private val fragment: BaseMyCatchUpFragment,
    private val epg: EPG
) : AccessToContentManager.IAccessChannelResult {

    override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
        // accessState is not read; any granted result plays.
        fragment.playEpgInNewFragment(epg)
    }

    override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel) {
        // do nothing
    }
}
