/*
 * Phone server settings screen built on BaseSettingsServerFragment with IFrame.TABLET_CONTENT; it
 * adds only its layout and a factory.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings

import android.os.Bundle

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsServerFragment

class SettingsServerFragment : BaseSettingsServerFragment(IFrame.TABLET_CONTENT) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mResIdLayout = R.layout.fragment_server_settings
    }

    companion object {
        /**
         * Returns the concrete type, unlike the audio-track factory, so callers can use
         * SettingsServerFragment members directly.
         */
        fun newInstance(): SettingsServerFragment {
            return SettingsServerFragment()
        }
    }
}
