/*
 * First profile tab for tablets. It has no explicit constructor, so no frame value is passed to
 * the base class; it only sets its tab layout after the base onCreate.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsProfileTab1Fragment;

public class SettingsProfileTab1Fragment extends BaseSettingsProfileTab1Fragment {

    public static BaseFragment newInstance() {
        return new SettingsProfileTab1Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate, so the base onCreate does not see it.
        mResIdLayout = R.layout.fragment_tablet_content_settings_profile_tab1;
    }
}
