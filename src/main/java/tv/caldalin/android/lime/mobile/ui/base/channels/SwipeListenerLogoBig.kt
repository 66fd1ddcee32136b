package tv.caldalin.android.lime.mobile.ui.base.channels

import android.util.Log

import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.utils.UIUtils
import tv.caldalin.android.smartplayer.enums.SwipeDirection

/** Listens for swipes on the big logo. */
class SwipeListenerLogoBig(
    private val fragment: BaseEpgPlayFragment,
    activity: ABaseActivity
) : UIUtils.OnSwipeTouchListener(activity) {

    /** Passes a right swipe on the logo to the player. */
    override fun onSwipeRight() {
        Log.d(fragment.TAG, "logoContainer, onSwipeRight")
        // Swipes over the logo go to the player's own swipe handler, so they act as if made on the
        // player.
        fragment.onEventPlayerSwipe(PlayerSwipeEvent(SwipeDirection.RIGHT))
    }

    /** Passes a left swipe on the logo to the player. */
    override fun onSwipeLeft() {
        Log.d(fragment.TAG, "logoContainer, onSwipeLeft")
        fragment.onEventPlayerSwipe(PlayerSwipeEvent(SwipeDirection.LEFT))
    }
}
