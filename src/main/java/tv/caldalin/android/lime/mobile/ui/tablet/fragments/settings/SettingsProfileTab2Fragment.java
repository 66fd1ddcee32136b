/*
 * Second profile tab for tablets. With no explicit constructor, no frame value reaches the base
 * class; it only sets the tab2 layout after the base onCreate.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsProfileTab2Fragment;

public class SettingsProfileTab2Fragment extends BaseSettingsProfileTab2Fragment {

    public static BaseFragment newInstance() {
        return new SettingsProfileTab2Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate, so the base onCreate does not see it.
        mResIdLayout = R.layout.fragment_tablet_content_settings_profile_tab2;
    }
}
