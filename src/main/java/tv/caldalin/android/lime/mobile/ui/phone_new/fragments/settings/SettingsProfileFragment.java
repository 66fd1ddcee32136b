/*
 * Profile settings screen whose tab handling lives in BaseSettingsProfileFragment. This class
 * supplies the phone profile layout and both tab pages, and returns a new
 * SettingsProfileTab1Fragment or SettingsProfileTab2Fragment on every call.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsProfileFragment;

public class SettingsProfileFragment extends BaseSettingsProfileFragment
{
	public SettingsProfileFragment()
	{
		super(IFrame.TABLET_CONTENT);
	}

	public static BaseFragment newInstance()
	{
		return new SettingsProfileFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mResIdLayout = R.layout.fragment_phone_settings_profile;
	}

	@Override
	protected BaseFragment getTab1Fragment()
	{
		return SettingsProfileTab1Fragment.newInstance();
	}

	@Override
	protected BaseFragment getTab2Fragment()
	{
		return SettingsProfileTab2Fragment.newInstance();
	}
}
