/*
 * Concrete login-code dialog: getInstance creates it, the constructor applies the transparent
 * dialog theme and allows cancelling, and onCreate supplies the layout the base class inflates.
 */
package tv.caldalin.android.lime.mobile.ui.dialog;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;

public class LoginCodeFragmentDialog extends BaseLoginCodeFragmentDialog {

    public static ADialog getInstance() {
        return new LoginCodeFragmentDialog();
    }

    public LoginCodeFragmentDialog() {
        setStyle(STYLE_NORMAL, R.style.Theme_TransparentDialog);
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdLayout = R.layout.dialog_content_login_code;
    }

}
