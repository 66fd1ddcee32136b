/*
 * Tablet version of the EPG player screen. It passes IFrame.TABLET_CONTENT to BaseEpgPlayFragment,
 * supplies the tablet menu and layout resources, and leaves all other behaviour to the base class.
 * Instances are built only through the companion factories, each of which puts an argument Bundle
 * from the matching BaseEpgPlayFragment.initArgs overload on a new fragment. The event handlers
 * are overrides that add @Subscribe on this class and pass each event unchanged to the base
 * implementation.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.otto.Subscribe

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.KeepRecordEvent
import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment

/**
 * Страница плеера
 *
 * @see BaseEpgPlayFragment
 * @see IFrame
 */
class EpgPlayFragment : BaseEpgPlayFragment(IFrame.TABLET_CONTENT) {

    companion object {

        /**
         * Factory keyed by channel, EPG domain, category and channel position; the Bundle keys are
         * whatever this initArgs overload writes.
         */
        fun newInstance(channelId: Long, epgDomain: Long,
                categoryId: Long, channelPosition: Int): BaseFragment {
            val fragment = EpgPlayFragment()
            fragment.arguments = BaseEpgPlayFragment.initArgs(channelId, epgDomain,
                    categoryId, channelPosition)
            return fragment
        }

        /**
         * Overload that also carries an epgId, a nullable npvr, a media position and the
         * continue-watching flag into the arguments.
         */
        fun newInstance(channelId: Long, epgId: Long, npvr: String?, categoryId: Long,
                channelPosition: Int, mediaPosition: Long, fromContinueWatching: Boolean): BaseFragment {
            val fragment = EpgPlayFragment()
            fragment.arguments = BaseEpgPlayFragment.initArgs(channelId, epgId, npvr, categoryId,
                    channelPosition, mediaPosition, fromContinueWatching)
            return fragment
        }

        /**
         * Same shape as the overload above but without the position and flag, and here npvr must
         * be non-null.
         */
        fun newInstance(channelId: Long, epgId: Long, npvr: String, categoryId: Long,
                channelPosition: Int): BaseFragment {
            val fragment = EpgPlayFragment()
            fragment.arguments = BaseEpgPlayFragment.initArgs(channelId, epgId, npvr, categoryId,
                    channelPosition)
            return fragment
        }

        /**
         * Overload that adds epgProgress to the epgId, category and channel position arguments.
         */
        fun newInstance(channelId: Long, epgId: Long,
                categoryId: Long, channelPosition: Int, epgProgress: Long): BaseFragment {
            val fragment = EpgPlayFragment()
            fragment.arguments = BaseEpgPlayFragment.initArgs(channelId, epgId,
                    categoryId, channelPosition, epgProgress)
            return fragment
        }

    }

    @Subscribe
    @Suppress("UNUSED_PARAMETER")
    public override fun onSelectedChannelEvent(event: SelectedChannelEvent) {
        super.onSelectedChannelEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both resource ids are assigned before super.onCreateView, so they are already set when
        // the base call runs.
        mResIdMenu = R.menu.menu_tablet_epg_play
        mResIdLayout = R.layout.fragment_tablet_content_epg
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Like the other handlers here, this only carries the annotation and forwards to the base
     * class.
     */
    @Subscribe
    public override fun onEventPlayerSwipe(event: PlayerSwipeEvent) {
        super.onEventPlayerSwipe(event)
    }

    @Subscribe
    public override fun onKeepRecord(event: KeepRecordEvent) {
        super.onKeepRecord(event)
    }

}
