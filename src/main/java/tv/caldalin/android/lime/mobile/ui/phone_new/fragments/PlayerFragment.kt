/*
 * Plays a channel or programme in the tablet content frame, and adds automatic rotation to
 * landscape plus a gesture to leave. An orientation sensor listener built in onCreate switches to
 * landscape whenever the device is held near 90 or 270 degrees. It is enabled in onStart and
 * disabled in onStop, so it only reacts between those two calls. A double tap in the centre of the
 * player arrives as an Otto event and is handled like a back press.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments

import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Bundle
import android.view.OrientationEventListener
import com.squareup.otto.Subscribe
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.DoubleTouchInCenterEvent
import tv.caldalin.android.lime.mobile.ui.base.BasePlayerFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment

class PlayerFragment : BasePlayerFragment(IFrame.TABLET_CONTENT) {

    private var orientationEventListener: OrientationEventListener? = null

    companion object {
        /**
         * progress defaults to 0, and all four values are packed into the arguments by
         * BasePlayerFragment.initArgs.
         */
        fun newInstance(channelId: Long, epgId: Long, selectedRecordProgramUrl: String, progress: Long = 0L): BaseFragment {
            val fragment = PlayerFragment()
            val args = BasePlayerFragment.initArgs(channelId, epgId, selectedRecordProgramUrl, progress)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_player
        // Starts from the activity's requested orientation until the sensor reports a landscape
        // angle.
        lastOrientation = mContext.requestedOrientation
        orientationEventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(rotation: Int) {
                // Rotation is in degrees. A reading of 85 or 270 triggers landscape, while 0, 180
                // or -1 (the device lying flat) leave the orientation unchanged.
                if (rotation >= 80 && rotation <= 100 ||
                    rotation >= 260 && rotation <= 280) {
                    toggleRotation(Configuration.ORIENTATION_LANDSCAPE)
                    lastOrientation = Configuration.ORIENTATION_LANDSCAPE
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        addOrientationListener()
    }

    override fun onStop() {
        super.onStop()
        removeOrientationListener()
    }

    private fun addOrientationListener() {
        // The null checks return early if the listener has not been created.
        if (orientationEventListener == null) return
        orientationEventListener!!.enable()
    }

    private fun removeOrientationListener() {
        if (orientationEventListener == null) return
        orientationEventListener!!.disable()
    }

    @Subscribe
    fun onPlayerDoubleTouchInCenter(event: DoubleTouchInCenterEvent) {
        mContext.onBackPressed()
    }
}
