/*
 * Tablet version of the login-code screen: it passes the TABLET_CONTENT frame to
 * BaseLoginCodeFragment and sets a tablet layout once the base onCreate has run.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseLoginCodeFragment;

public class LoginCodeFragment extends BaseLoginCodeFragment {

    public static BaseFragment newInstance() {
        return new LoginCodeFragment();
    }

    public LoginCodeFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate returns, so code inside the base onCreate still sees the
        // earlier value of mResIdLayout.
        mResIdLayout = R.layout.fragment_content_login_code;
    }
}
