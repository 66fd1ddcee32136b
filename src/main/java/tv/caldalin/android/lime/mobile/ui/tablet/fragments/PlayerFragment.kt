/*
 * Tablet player screen that builds its arguments through initArgs, switches to landscape when the
 * device is turned on its side, and closes when a double tap lands in the centre. The orientation
 * listener is created once in onCreate, enabled in onStart and disabled in onStop, so sensor
 * callbacks arrive only while the fragment is started.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments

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

    companion object {

        fun newInstance(channelId: Long,
                        epgId: Long,
                        selectedRecordProgramUrl: String,
                        progress: Long = 0): BaseFragment {
            return PlayerFragment().apply {
                arguments = initArgs(channelId, epgId, selectedRecordProgramUrl, progress)
            }
        }
    }


    /**
     * Null until onCreate; the safe calls in the add and remove helpers cover that.
     */
    private var orientationEventListener: OrientationEventListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_player
        // Records the activity's requested orientation before any sensor-driven change.
        lastOrientation = mContext.requestedOrientation

        orientationEventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // Angles are sensor degrees. Only a 20-degree band around 90 or 270 counts as
                // sideways, so 95 switches to landscape while 45 or ORIENTATION_UNKNOWN (-1) is
                // ignored.
                if (orientation in 80..100 || orientation in 260..280) {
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
        orientationEventListener?.enable()
    }

    private fun removeOrientationListener() {
        orientationEventListener?.disable()
    }


    @Subscribe
    fun onPlayerDoubleTouchInCenter(event: DoubleTouchInCenterEvent) {
        // Otto calls this when a DoubleTouchInCenterEvent is posted on a bus the fragment is
        // registered with; it acts like pressing Back.
        mContext.onBackPressed()
    }
}
