/*
 * Messages settings screen over NewBaseSettingsMessagesFragment that runs in TABLET_CONTENT and
 * sets the phone messages layout after the base onCreate. Unlike its siblings, its newInstance
 * returns the concrete type.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.settings.NewBaseSettingsMessagesFragment;

public class SettingsMessagesFragment extends NewBaseSettingsMessagesFragment
{
	public SettingsMessagesFragment()
	{
		super(IFrame.TABLET_CONTENT);
	}

	public static SettingsMessagesFragment newInstance()
	{
		return new SettingsMessagesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mResIdLayout = R.layout.fragment_phone_settings_messages;
	}

}
