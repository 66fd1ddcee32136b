/*
 * Tablet About screen, opened by SettingsListFragment for the ABOUT item: it passes the
 * TABLET_CONTENT frame to BaseSettingsAboutFragment and sets the tablet about layout after the
 * base onCreate.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsAboutFragment;

public class SettingsAboutFragment extends BaseSettingsAboutFragment {

    public static BaseFragment newInstance() {
        return new SettingsAboutFragment();
    }

    public SettingsAboutFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate, so the base onCreate itself runs before this layout id is
        // set.
        mResIdLayout = R.layout.fragment_tablet_content_settings_about;
    }
}
