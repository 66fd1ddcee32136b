/*
 * Tablet server settings screen. The base is given IFrame.TABLET_CONTENT, and onCreate sets its
 * layout id after the base setup. The factory creates an instance with no arguments.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings

import android.os.Bundle

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsServerFragment

class SettingsServerFragment : BaseSettingsServerFragment(IFrame.TABLET_CONTENT) {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_server_settings
    }

    companion object {

        fun newInstance(): SettingsServerFragment {
            return SettingsServerFragment()
        }
    }
}
