/*
 * Tablet profile screen with two tabs. Through the protected getters that
 * BaseSettingsProfileFragment declares, it supplies SettingsProfileTab1Fragment and
 * SettingsProfileTab2Fragment, and it passes TABLET_CONTENT to the base constructor.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsProfileFragment;

public class SettingsProfileFragment extends BaseSettingsProfileFragment {

    public static BaseFragment newInstance() {
        return new SettingsProfileFragment();
    }

    public SettingsProfileFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so the base onCreate runs before this layout id is in place.
        mResIdLayout = R.layout.fragment_tablet_content_settings_profile;
    }

    @Override
    protected BaseFragment getTab1Fragment() {
        // Each call builds a new tab instance; nothing is cached here.
        return SettingsProfileTab1Fragment.newInstance();
    }

    @Override
    protected BaseFragment getTab2Fragment() {
        return SettingsProfileTab2Fragment.newInstance();
    }
}
