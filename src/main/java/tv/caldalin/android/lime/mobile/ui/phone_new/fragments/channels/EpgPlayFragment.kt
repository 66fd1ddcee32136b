/*
 * A playback screen for a channel's programme guide entry that ties device rotation to the
 * player's full-screen mode. The factories put the channel, programme and position arguments into
 * the fragment through the base class's initArgs, and onCreate picks the menu and layout. A sensor
 * listener is created in onCreate, runs only between onStart and onStop, and sends near-upright or
 * near-sideways angles to toggleRotation. toggleRotation switches full screen through
 * controlLimeChannelPlayer only while the shared LimeChannelPlayer is playing. onStop leaves full
 * screen, so the screen never stays stuck in it after stopping.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels

import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup

import com.squareup.otto.Subscribe

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.KeepRecordEvent
import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent
import tv.caldalin.android.lime.mobile.event.ReloadAudioTrackEvent
import tv.caldalin.android.lime.mobile.event.ReloadSubtitlesEvent
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment

class EpgPlayFragment : BaseEpgPlayFragment(IFrame.TABLET_CONTENT) {
    private var orientationEventListener: OrientationEventListener? = null

    companion object {
        val TAG: String = javaClass.simpleName

        /**
         * Each overload only builds a new fragment and fills its arguments from the matching
         * initArgs overload; this one and the two below differ only in which optional values they
         * pass on.
         */
        fun newInstance(channelId: Long, epgId: Long, selectedRecordProgramUrl: String?,
                        categoryId: Long, channelPosition: Int): BaseFragment {
            val fragment = EpgPlayFragment()
            fragment.arguments = initArgs(channelId, epgId, selectedRecordProgramUrl, categoryId, channelPosition)
            return fragment
        }

        fun newInstance(channelId: Long, epgId: Long, selectedRecordProgramUrl: String?,
                        categoryId: Long, channelPosition: Int, mediaPosition: Long, fromContinueWatching: Boolean): BaseFragment {
            val fragment = EpgPlayFragment()
            fragment.arguments = initArgs(channelId, epgId, selectedRecordProgramUrl, categoryId, channelPosition, mediaPosition, fromContinueWatching)
            return fragment
        }

        fun newInstance(channelId: Long, epgId: Long, categoryId: Long, channelPosition: Int): EpgPlayFragment {
            val fragment = EpgPlayFragment()
            fragment.arguments = initArgs(channelId, epgId, categoryId, channelPosition)
            return fragment
        }

        fun newInstance(channelId: Long, epgId: Long, categoryId: Long, channelPosition: Int, epgProgress: Long): BaseFragment {
            val fragment = EpgPlayFragment()
            fragment.arguments = initArgs(channelId, epgId, categoryId, channelPosition, epgProgress)
            return fragment
        }
    }

    /**
     * The resource ids are set after super.onCreate but before onCreateView, which the fragment
     * lifecycle always calls after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mResIdMenu = R.menu.menu_phone_epg_play
        mResIdLayout = R.layout.fragment_tablet_content_epg
        // The listener is only created here; it reports nothing until addOrientationListener
        // enables it.
        orientationEventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // Angles are in degrees. For example, 10 or 180 counts as portrait and 90 or 270
                // as landscape, while 50 matches neither band and changes nothing. Landscape also
                // applies when orientation changes are not allowed but the player is already full
                // screen.
                if ((orientation >= 0 && orientation <= 15 || orientation >= 345 && orientation <= 360 || orientation >= 170 && orientation <= 190) &&
                    MetaDataManager.isAccessToChangeOrientation(mContext)) {
                    toggleRotation(Configuration.ORIENTATION_PORTRAIT)
                } else if ((orientation >= 80 && orientation <= 100 || orientation >= 260 && orientation <= 280) &&
                    (MetaDataManager.isAccessToChangeOrientation(mContext) || controlLimeChannelPlayer!!.isFullScreen)) {
                    toggleRotation(Configuration.ORIENTATION_LANDSCAPE)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The player view belongs to the hosting activity, not this fragment's layout, and is
        // moved back to zero horizontal offset before the base view is built.
        val player = mContextCaster.castTablet().findViewById<View>(R.id.media_player)
        player?.let { it.translationX = 0f }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        addOrientationListener()
    }

    /**
     * The listener is disabled first, so a late sensor callback cannot switch full screen back on
     * after it has been left here.
     */
    override fun onStop() {
        super.onStop()
        removeOrientationListener()
        if (controlLimeChannelPlayer!!.isFullScreen) {
            controlLimeChannelPlayer!!.onFullScreen()
        }
    }

    /**
     * onFullScreen is called both to enter and to leave full screen, so each branch checks the
     * current state first. While the sensor keeps reporting the same band, repeated callbacks then
     * do nothing.
     */
    private fun toggleRotation(rotation: Int) {
        // In picture-in-picture mode, which exists from Android 8.0 (API 26), rotation never
        // changes full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext.isInPictureInPictureMode) {
            return
        }

        val limeChannelPlayer = LimeChannelPlayer.getInstance(mContext)
        if (limeChannelPlayer.isPlaying && isAdded) {
            if (controlLimeChannelPlayer!!.isFullScreen && rotation == Configuration.ORIENTATION_PORTRAIT) {
                controlLimeChannelPlayer!!.onFullScreen()
            } else if (!controlLimeChannelPlayer!!.isFullScreen && rotation == Configuration.ORIENTATION_LANDSCAPE) {
                controlLimeChannelPlayer!!.onFullScreen()
            }
        }
    }

    /**
     * Each handler below only forwards to the base class; the annotation marks it as an Otto
     * subscriber on this class.
     */
    @Subscribe
    public override fun onSelectedChannelEvent(event: SelectedChannelEvent) {
        super.onSelectedChannelEvent(event)
    }

    @Subscribe
    public override fun onEventPlayerSwipe(event: PlayerSwipeEvent) {
        super.onEventPlayerSwipe(event)
    }

    @Subscribe
    public override fun onReloadAudioTracks(event: ReloadAudioTrackEvent) {
        super.onReloadAudioTracks(event)
    }

    @Subscribe
    public override fun onReloadSubtitles(event: ReloadSubtitlesEvent) {
        super.onReloadSubtitles(event)
    }

    @Subscribe
    public override fun onKeepRecord(event: KeepRecordEvent) {
        super.onKeepRecord(event)
    }

    /**
     * The add and remove methods are public, so code outside the onStart/onStop pair can also
     * pause or resume rotation handling.
     */
    fun addOrientationListener() {
        orientationEventListener?.enable()
    }

    fun removeOrientationListener() {
        orientationEventListener?.disable()
    }
}
