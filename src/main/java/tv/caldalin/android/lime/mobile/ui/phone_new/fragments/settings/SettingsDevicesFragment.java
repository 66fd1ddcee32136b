/*
 * Devices settings screen built on BaseSettingsDevicesFragment that uses the phone devices layout
 * in the TABLET_CONTENT frame. SettingsListFragment opens it for DEVICES only when devices exist
 * and either multiroom or single-device logout is enabled.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsDevicesFragment;

public class SettingsDevicesFragment extends BaseSettingsDevicesFragment
{
	public SettingsDevicesFragment()
	{
		super(IFrame.TABLET_CONTENT);
	}

	public static BaseFragment newInstance()
	{
		return new SettingsDevicesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mResIdLayout = R.layout.fragment_phone_settings_devices;
	}
}
