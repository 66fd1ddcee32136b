/*
 * Tablet settings menu used as the menu pane of ParentSettings0Fragment. After its views are built
 * it selects the first entry. For each ESettingsItem handed to replaceContainerFragment it creates
 * a fresh tablet screen and puts it in the parent container's inner frame through the tablet
 * context caster. The DEVICES entry falls back to the phone login screen when the device
 * conditions fail.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DeviceWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.ESettingsItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsListFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsLoginFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class SettingsListFragment extends BaseSettingsListFragment {

    public static BaseFragment newInstance() {
        return new SettingsListFragment();
    }

    public SettingsListFragment() {
        // Uses the EMPTY frame, unlike the content screens it opens, which pass TABLET_CONTENT.
        super(IFrame.EMPTY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResIdLayout = R.layout.fragment_tablet_settings;
    }

    @Override
    public void initViews() {
        super.initViews();

        // Called after super.initViews so the base setup finishes before the first entry is marked
        // selected.
        setSelectedPosition(0);
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        mContextCaster.castTablet().replaceParentContainerInnerFrame(fragment);
    }

    @Override
    protected void replaceContainerFragment(ESettingsItem settingsItem) {

        // There is no default branch, so an ESettingsItem value not listed here inserts nothing
        // and leaves the current content in place.
        switch (settingsItem) {
            case PROPORTIONS:
                insertFragment(SettingsProportionsFragment.newInstance());
                break;

            case LANG:
                insertFragment(SettingsLangsFragment.newInstance());
                break;
            case AUDIO_TRACK:
                insertFragment(SettingsAudioTrackFragment.Companion.newInstance());
                break;

            case DEVICES:
                // Needs a non-empty device list plus multiroom or single-device logout. For
                // example, two devices with both flags off, or no devices with multiroom on, both
                // open SettingsLoginFragment instead.
                if (DeviceWorker
                        .getDeviceList().size() > 0 && (MetaDataManager.Companion.isMultiroom() || PreferenceUtils
                        .getLogoutOneDeviceEnabled())) {
                    insertFragment(SettingsDevicesFragment.newInstance());
                } else {
                    insertFragment(SettingsLoginFragment.newInstance());
                }
                break;
            case APP_MODE:
                insertFragment(SettingsAppModeFragment.newInstance());
                break;

            case ABOUT:
                insertFragment(SettingsAboutFragment.newInstance());
                break;

            case SERVER:
                insertFragment(SettingsServerFragment.Companion.newInstance());
                break;
        }
    }
}
