/*
 * Tablet audio track settings screen. The base is given IFrame.TABLET_CONTENT, and the tablet
 * layout id is set after super.onCreate. The factory returns a plain instance with no arguments,
 * typed as BaseFragment.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings

import android.os.Bundle

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsAudioTrackFragment

class SettingsAudioTrackFragment : BaseSettingsAudioTrackFragment(IFrame.TABLET_CONTENT) {


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_tablet_content_settings_audio_track
    }

    companion object {

        fun newInstance(): BaseFragment {
            return SettingsAudioTrackFragment()
        }
    }
}
