/*
 * First profile tab page that keeps the BaseSettingsProfileTab1Fragment behaviour and declares no
 * constructor of its own. It sets the tablet tab-one layout after the base onCreate, and
 * SettingsProfileFragment creates it.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsProfileTab1Fragment;

public class SettingsProfileTab1Fragment extends BaseSettingsProfileTab1Fragment
{
	public static BaseFragment newInstance()
	{
		return new SettingsProfileTab1Fragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mResIdLayout = R.layout.fragment_tablet_content_settings_profile_tab1;
	}
}
