/*
 * Shows a login form inside the settings screen and runs the login through a LoginTask. initViews
 * finds the views manually, picks the regular or MEDIANET layout, wires the buttons and creates
 * the response listener. loginAction starts a task only while that listener exists, so it works
 * between initViews and onDestroyView. LoginTaskImpl shows and hides the loading block around the
 * request. A successful login sets two preference flags and restarts the app through the splash
 * screen. While the fragment is resumed, the toolbar's expanded menu is hidden.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.EToolbarElement;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public abstract class BaseSettingsLoginFragment extends BaseFragment {
    private Unbinder unbinder;

    /**
     * Created at the end of initViews and set to null in onDestroyView. loginAction does nothing
     * while it is null.
     */
    private LoginTask.IResponseListener mRespListener;

    /**
     * These view fields are filled by findViewById in initViews, not by binding annotations.
     */
    EditText etLogin;
    EditText etPassword;
    Button btnDialogLogin;
    Button btnDialogRegister;
    LinearLayout loginLayout;
    LinearLayout loginLayoutMedianet;
    Button medianetSignIn;

    public BaseSettingsLoginFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.settings_act_devices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mResIdLayout, container, false);

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading block is hidden before the views are set up, so the form first appears
        // without the loading overlay.
        hideLoadingBlock();
        initViews(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();

        mRespListener = null;
    }

    private void loginAction() {
        if (null != mRespListener) {

            FragmentActivity activity = getActivity();

            // The keyboard is hidden only when the host is one of the two main activity types.
            // Other hosts skip this step.
            if (activity instanceof MainPhoneActivityNew) {
                ((MainPhoneActivityNew) getActivity()).hideKeyboard();
            } else if (activity instanceof MainTabletActivity) {
                ((MainTabletActivity) getActivity()).hideKeyboard();
            }

            LoginTaskImpl loginTask = new LoginTaskImpl(getContext(), mRespListener);
            // The task receives the login text first and the password text second, exactly as
            // typed.
            loginTask.execute(etLogin.getText().toString(), etPassword.getText().toString());
        }
    }

    private void registerAction() {
        // The MEDIANET variant registers through a web form. All other variants act on the stored
        // payment rule.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
            MedianetAuthorizationWebFormActivity.Companion.showRegisterForm(mContext);
        } else {
            DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
            // 2 = show a message with text and icon
            switch (paymentSettings.paymentRule.intValue()) {
                // Rule 1 does nothing, and any value other than 1 or 2 also matches no case and
                // does nothing.
                case 1:
                    break;
                case 2:
                    ((ABaseMessageActivity) getActivity()).showMessage(
                            EMessageType.MESSAGE_WITH_TEXT_ICON,
                            paymentSettings.paymentText,
                            paymentSettings.paymentImage
                    );
                    break;
            }
        }
    }

    private void showHideLoginElementOnAppBar(boolean isShow) {
        // This requires the host activity to be a BaseTabletActivity. Any other host makes this
        // cast fail.
        BaseTabletActivity mainTabletActivity = (BaseTabletActivity) getActivity();
        if (isShow)
            mainTabletActivity.showViewElement(EToolbarElement.EXPANDED_MENU);
        else
            mainTabletActivity.hideViewElement(EToolbarElement.EXPANDED_MENU);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The expanded menu is hidden while the form is in the foreground, and onStop shows it
        // again.
        showHideLoginElementOnAppBar(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        showHideLoginElementOnAppBar(true);
    }

    private void initViews(View view) {
        etLogin = view.findViewById(R.id.etLogin);
        etPassword = view.findViewById(R.id.etPassword);
        btnDialogLogin = view.findViewById(R.id.btnDialogLogin);
        btnDialogRegister = view.findViewById(R.id.btnDialogRegister);

        loginLayout = view.findViewById(R.id.loginLayout);
        loginLayoutMedianet = view.findViewById(R.id.loginLayoutMedianet);

        medianetSignIn = view.findViewById(R.id.btnSignIn);

        // The regular form is shown by default. The MEDIANET variant swaps it for its own layout.
        loginLayout.setVisibility(View.VISIBLE);
        loginLayoutMedianet.setVisibility(View.GONE);
        if (EAppVariant.MEDIANET == BaseBuildConfigConstants.APP_VARIANT) {
            loginLayout.setVisibility(View.GONE);
            loginLayoutMedianet.setVisibility(View.VISIBLE);
        }

        // The MEDIANET sign-in button opens the login dialog only when the context is a
        // BaseTabletActivity, and does nothing otherwise.
        medianetSignIn.setOnClickListener(v -> {
            if (mContext instanceof BaseTabletActivity) {
                ((BaseTabletActivity) mContext).showLoginDialog();
            }
        });

        // The register button is visible for any non-zero payment rule and hidden when the rule is
        // 0.
        if (PreferenceUtils.getPaymentSettings().paymentRule.intValue() != 0) {
            btnDialogRegister.setVisibility(View.VISIBLE);
        } else {
            btnDialogRegister.setVisibility(View.GONE);
        }

        btnDialogLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login starts first, then the button is disabled for 2000 ms so quick repeat
                // taps cannot start more tasks. The delayed runnable re-enables it only if the
                // fragment is still added.
                if (btnDialogLogin != null) {
                    loginAction();
                    btnDialogLogin.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                btnDialogLogin.setEnabled(true);
                            }
                        }
                    }, 2000);
                }
            }
        });

        btnDialogRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAction();
            }
        });

        mRespListener = new LoginTask.IResponseListener() {
            @Override
            public void onLoginIncorrect(String errorText) {
                // Non-empty error text from the server is shown as-is. An empty or null text falls
                // back to the generic incorrect-login message. Either message appears only when
                // the host is one of the two main activity types.
                if (!TextUtils.isEmpty(errorText)) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainPhoneActivityNew) {
                        ((MainPhoneActivityNew) getActivity()).showMessage(EMessageType.MESSAGE_WITH_TEXT,
                                errorText);
                    } else if (activity instanceof MainTabletActivity) {
                        ((MainTabletActivity) getActivity()).showMessage(EMessageType.MESSAGE_WITH_TEXT,
                                errorText);
                    }
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainPhoneActivityNew) {
                        ((MainPhoneActivityNew) getActivity()).showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD);
                    } else if (activity instanceof MainTabletActivity) {
                        ((MainTabletActivity) getActivity()).showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD);
                    }
                }
            }

            @Override
            public void onLoginCorrect() {
                // Both flags are written before the isAdded check, so they are stored even if the
                // fragment has already been detached. Only an attached fragment then starts the
                // splash screen and finishes the current activity.
                PreferenceUtils.putBoolean("key_first_update", false);
                PreferenceUtils.putBoolean("key_data_base_reload", true);
                if (!isAdded()) {
                    return;
                }
                startActivity(SplashActivity.Companion.buildIntent(getContext()));
                getActivity().finish();
            }

            @Override
            public void onError(String errorMessage) {
                // A non-empty server message is shown inside the connection-failed message.
                // Otherwise the plain connection-failed message is used.
                if (!TextUtils.isEmpty(errorMessage)) {
                    mContext.showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED_FROM_SERVER,
                            errorMessage);
                } else {
                    mContext.showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
                }
            }
        };
    }

    /**
     * Links the task's lifecycle to the loading block. Both callbacks check isAdded because the
     * task can start or finish after the fragment has been detached.
     */
    public class LoginTaskImpl extends LoginTask {

        public LoginTaskImpl(Context context, IResponseListener respListener) {
            super(context, respListener);
        }

        @Override
        protected void onPreExecute(Context context) {
            super.onPreExecute(context);

            if (isAdded())
                showLoadingBlock();
        }

        @Override
        protected void onPostExecute(Context context, EResp eResp) {
            super.onPostExecute(context, eResp);

            if (isAdded())
                hideLoadingBlock();
        }
    }
}
