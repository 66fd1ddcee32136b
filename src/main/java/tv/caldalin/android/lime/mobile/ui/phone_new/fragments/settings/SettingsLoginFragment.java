/*
 * Login settings screen built on BaseSettingsLoginFragment that runs in TABLET_CONTENT with the
 * phone multiroom login layout. SettingsListFragment shows it for DEVICES whenever the devices
 * screen's conditions are not met.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsLoginFragment;

public class SettingsLoginFragment extends BaseSettingsLoginFragment
{
	public SettingsLoginFragment()
	{
		super(IFrame.TABLET_CONTENT);
	}

	public static BaseFragment newInstance()
	{
		return new SettingsLoginFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mResIdLayout = R.layout.fragment_phone_login_multiroom;
	}
}
