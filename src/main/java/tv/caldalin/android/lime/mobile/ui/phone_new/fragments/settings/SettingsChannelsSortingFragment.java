/*
 * Channel sorting settings screen, a thin subclass of BaseSettingsChannelsSortingFragment that
 * runs in the TABLET_CONTENT frame. In onCreate, after the base call, it sets the tablet
 * channels-sorting layout. Its newInstance factory takes no arguments.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsChannelsSortingFragment;

public class SettingsChannelsSortingFragment extends BaseSettingsChannelsSortingFragment
{
	public SettingsChannelsSortingFragment()
	{
		super(IFrame.TABLET_CONTENT);
	}

	public static BaseFragment newInstance()
	{
		return new SettingsChannelsSortingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mResIdLayout = R.layout.fragment_tablet_content_settings_channels_sorting;
	}
}
