/*
 * Lets the user sign in with a login and a password. A button click hides the keyboard and runs a
 * LoginTaskImpl, which shows a loading block while it works. The result comes back through the
 * LoginTask.IResponseListener callbacks. A wrong login or a connection error shows a message and
 * keeps the form. On success the fragment updates two preference flags, restarts the app through
 * SplashActivity and finishes the current activity.
 */
package tv.caldalin.android.lime.mobile.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.views.CustomEditText;

public class LoginMobileFragment extends BaseFragment implements LoginTask.IResponseListener {

    public static BaseFragment newInstance() {
        LoginMobileFragment fragment = new LoginMobileFragment();

        return fragment;
    }

    public LoginMobileFragment() {
        super(IFrame.EMPTY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }

    private void initViews(View view) {
        final CustomEditText etLogin = view.findViewById(R.id.etLogin);
        final CustomEditText etPassword = view.findViewById(R.id.etPassword);
        Button btnLogIn = view.findViewById(R.id.btnLogIn);

        btnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Texts are read at click time and passed on unchecked, so empty fields still
                // start a login request.
                onLoginBtnClick(etLogin.getText(), etPassword.getText());
            }
        });
    }

    private void onLoginBtnClick(String login, String password) {
        mContext.hideKeyboard();

        // A new task is created on every click; the login comes before the password in the execute
        // arguments.
        new LoginTaskImpl(getContext(), this).execute(login, password);
    }

    @Override
    public void onLoginIncorrect(String error) {
        // An error text supplied with the response is preferred; a null or empty one falls back to
        // the generic wrong-credentials message.
        if (!TextUtils.isEmpty(error)) {
            mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT, error);
        } else {
            mContext.showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD);
        }
    }

    @Override
    public void onLoginCorrect() {
        // The preferences are written before SplashActivity starts, and finishing the current
        // activity keeps the back key from returning to the login form.
        PreferenceUtils.putBoolean("key_first_update", false);
        PreferenceUtils.putBoolean("key_data_base_reload", true);


        mContext.startActivity(SplashActivity.Companion.buildIntent(getContext()));
        mContext.finish();
    }

    @Override
    public void onError(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            // Same choice as for a wrong login: a non-empty server message is shown, otherwise a
            // generic connection failure.
            mContext.showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED_FROM_SERVER, errorMessage);
        } else {
            mContext.showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
        }
    }

    /**
     * Adds the fragment's loading block around the task run, on top of LoginTask's own pre- and
     * post-execute steps.
     */
    private class LoginTaskImpl extends LoginTask {

        public LoginTaskImpl(Context context, IResponseListener listener) {
            super(context, listener);
        }

        @Override
        protected void onPreExecute(Context context) {
            super.onPreExecute(context);

            // The task can outlive the fragment, so the loading block is touched only while the
            // fragment is still attached.
            if (isAdded()) {
                showLoadingBlock();
            }
        }

        @Override
        protected void onPostExecute(Context context, EResp result) {
            super.onPostExecute(context, result);

            if (isAdded()) {
                hideLoadingBlock();
            }
        }
    }

}
