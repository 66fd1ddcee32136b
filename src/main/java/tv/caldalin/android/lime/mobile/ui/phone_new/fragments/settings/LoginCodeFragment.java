/*
 * Login-by-code screen that keeps all the behaviour of BaseLoginCodeFragment and runs in the
 * TABLET_CONTENT frame. Its only change is choosing the login-code layout in onCreate, after the
 * base onCreate has run.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseLoginCodeFragment;

public class LoginCodeFragment extends BaseLoginCodeFragment
{
	public static BaseFragment newInstance()
	{
		return new LoginCodeFragment();
	}

	public LoginCodeFragment()
	{
		super(IFrame.TABLET_CONTENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mResIdLayout = R.layout.fragment_content_login_code;
	}
}
