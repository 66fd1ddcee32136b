/*
 * Settings menu that maps a chosen ESettingsItem to its settings screen. replaceContainerFragment
 * picks a fresh fragment for the item, and insertFragment hands it to addFragmentOnTop through the
 * tablet context caster. The list itself runs in the EMPTY frame with the phone settings layout.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DeviceWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.ESettingsItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsListFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class SettingsListFragment extends BaseSettingsListFragment
{
	public static BaseFragment newInstance()
	{
		return new SettingsListFragment();
	}

	public SettingsListFragment()
	{
		super(IFrame.EMPTY);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mResIdLayout = R.layout.fragment_phone_settings;
	}

	@Override
	public void initViews()
	{
		super.initViews();
	}

	@Override
	public void insertFragment(BaseFragment fragment)
	{
		mContextCaster.castTablet().addFragmentOnTop(fragment);
	}

	@Override
	protected void replaceContainerFragment(ESettingsItem item)
	{
		switch (item)
		{
			case DEVICES:
				// Devices open only when at least one device is known and either multiroom or
				// logout of one device is on. For example, an empty device list always leads to
				// the login screen, and so does a list of two devices with both flags off.
				boolean opened = DeviceWorker.getDeviceList().size() > 0 &&
						(MetaDataManager.Companion.isMultiroom() || PreferenceUtils.getLogoutOneDeviceEnabled());

				insertFragment(opened ? SettingsDevicesFragment.newInstance() : SettingsLoginFragment.newInstance());
				break;
			case PROPORTIONS:
				insertFragment(SettingsProportionsFragment.newInstance());
				break;
			case LANG:
				insertFragment(SettingsLangsFragment.newInstance());
				break;
			case AUDIO_TRACK:
				insertFragment(SettingsAudioTrackFragment.Companion.newInstance());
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
			// Any item without a case here opens nothing.
			default:
				break;
		}
	}
}
