/*
 * Phone audio-track settings screen that reuses BaseSettingsAudioTrackFragment with
 * IFrame.TABLET_CONTENT and only swaps in its own layout.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings

import android.os.Bundle

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsAudioTrackFragment

class SettingsAudioTrackFragment : BaseSettingsAudioTrackFragment(IFrame.TABLET_CONTENT) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set after super.onCreate, which in the fragment lifecycle comes before the view is
        // created.
        mResIdLayout = R.layout.fragment_phone_settings_audio_track
    }

    companion object {
        fun newInstance(): BaseFragment {
            return SettingsAudioTrackFragment()
        }
    }
}
