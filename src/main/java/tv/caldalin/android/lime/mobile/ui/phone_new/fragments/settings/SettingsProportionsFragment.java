/*
 * Proportions settings screen built on BaseSettingsProportionsFragment that runs in the
 * TABLET_CONTENT frame. It sets the phone proportions layout after the base onCreate.
 * SettingsListFragment opens a new instance of it for the PROPORTIONS item.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsProportionsFragment;

public class SettingsProportionsFragment extends BaseSettingsProportionsFragment
{
	public static BaseFragment newInstance()
	{
		return new SettingsProportionsFragment();
	}

	public SettingsProportionsFragment()
	{
		super(IFrame.TABLET_CONTENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mResIdLayout = R.layout.fragment_phone_settings_proportions;
	}
}
