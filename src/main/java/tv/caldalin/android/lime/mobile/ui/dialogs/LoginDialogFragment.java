/*
 * Login dialog that collects a login and password and runs a LoginTask, with optional demo,
 * register, help and Medianet-specific registration entry points. A static flag shared by every
 * instance allows only one initialised login dialog at a time. While the flag is set, the
 * factories return null instead of a new dialog. initViews sets the flag, and it is cleared on
 * dismissal by tapping the root view, on login, demo or remote actions, and in onDestroyView. The
 * factories set mode fields such as demo, trial-closed and account-closed before the view exists,
 * and initViews reads them to choose which buttons and title to show.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask;
import tv.caldalin.android.lime.mobile.ui.LoginHelpWebViewActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs.BaseDialogFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.UIUtils;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public class LoginDialogFragment extends BaseDialogFragment {
	
	/**
	 * Static, so it is shared by every instance: true from the first initViews until one of the
	 * clearing paths runs; while true, newInstance variants hand back null and a second initViews
	 * call does nothing.
	 */
	private static boolean initDialogLogin = false;
	
	private LoginTask.IResponseListener mRespListener; 

	protected Button btnDialogDemo;

    private boolean demoMode;
	/**
	 * trialClosed and accountClosed only change the title and hide the demo button; they are
	 * applied after demoMode in initViews, so they override it.
	 */
	private boolean trialClosed = false;
	private boolean accountClosed = false;

	protected EditText dialogLogin;
	protected EditText etLogin, etPassword;
	protected Button btnDialogLoginHelp;
	protected TextView tvDialogTitle;
	protected View loginView;
	protected View blockViews;
	protected Button btnRegister;
	protected TextView tvMedianetRegister;
	protected RelativeLayout medianetRegisterBlock;

	/**
	 * Callers must handle a null result, which is returned whenever a login dialog has already
	 * initialised its views and has not yet cleared the static flag.
	 */
	public static ADialog newInstance(LoginTask.IResponseListener lrl){
		LoginDialogFragment dialogFragment = null;
		if (false == initDialogLogin) {
			dialogFragment = new LoginDialogFragment();
			dialogFragment.setRespListener(lrl);
		}
		return dialogFragment;
	}

	public static ADialog newInstance(boolean demoMode, LoginTask.IResponseListener lrl){
		LoginDialogFragment dialogFragment = null;
		if (false == initDialogLogin) {
			dialogFragment = new LoginDialogFragment();
			dialogFragment.setRespListener(lrl);
			dialogFragment.setDemoMode(demoMode);
		}
		return dialogFragment;
	}

	/**
	 * Demo is forced off and the trial-closed title is selected; the same null rule applies as in
	 * the other factories.
	 */
	public static ADialog newInstanceTrialClosed(LoginTask.IResponseListener lrl) {
		LoginDialogFragment dialogFragment = null;
		if (false == initDialogLogin) {
			dialogFragment = new LoginDialogFragment();
			dialogFragment.setRespListener(lrl);
			dialogFragment.setDemoMode(false);
			dialogFragment.setTrialClosed(true);
		}
		return dialogFragment;
	}

	public static ADialog newInstanceAccountClosed(LoginTask.IResponseListener lrl) {
		LoginDialogFragment dialogFragment = null;
		if (false == initDialogLogin) {
			dialogFragment = new LoginDialogFragment();
			dialogFragment.setRespListener(lrl);
			dialogFragment.setDemoMode(false);
			dialogFragment.setAccountClosed(true);
		}
		return dialogFragment;
	}

	/**
	 * setStyle is called in the constructor so the login dialog theme is set before the dialog is
	 * created.
	 */
	public LoginDialogFragment() {
        setStyle(STYLE_NORMAL, R.style.LoginDialog);
        setCancelable(true);
	}

	@Override
	protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.dialog_fragment_login, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Views are wired here, after the activity exists, because initViews calls getString and
        // reads preferences.
        initViews(getView());
	}

	/**
	 * Restores the form after a failed login: the button block and the login root are made visible
	 * again.
	 */
	protected void hideLoadingBlock() {
		super.hideLoadingBlock();
		blockViews.setVisibility(View.VISIBLE);
		loginView.findViewById(R.id.parentRoot).setVisibility(View.VISIBLE);
	}
	
	/**
	 * While the login task runs, the form is hidden; INVISIBLE rather than GONE keeps its space in
	 * the layout.
	 */
	protected void showLoadingBlock() {
		super.showLoadingBlock();
		blockViews.setVisibility(View.GONE);
		loginView.setVisibility(View.INVISIBLE);
	}
	
	protected void initViews(View v) {
		if (false == initDialogLogin) {
			initDialogLogin = true;
			// Tapping the root view closes a cancelable dialog, and the flag is cleared first so a
			// new dialog can be created afterwards.
			if (isCancelable()) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						initDialogLogin = false;
						dismiss();
					}
				});
			}
			loginView = v.findViewById(R.id.parentRoot);
            dialogLogin = (EditText) v.findViewById(R.id.dialogLogin);
			blockViews = v.findViewById(R.id.blockViews);
			final String loginHelpUrl;
			String titleString;
			tvDialogTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
			btnDialogLoginHelp = (Button) v.findViewById(R.id.btnDialogLoginHelp);
			titleString = getString(R.string.dialog_title_login);
			tvDialogTitle.setText(titleString);
			// The help button replaces the title when a help URL is stored, otherwise the title is
			// shown; the URL is captured as final so the click handler uses the value read here.
			loginHelpUrl = PreferenceUtils.getLoginHelpUrl();
			if (!TextUtils.isEmpty(loginHelpUrl)) {
				tvDialogTitle.setVisibility(View.GONE);
				btnDialogLoginHelp.setVisibility(View.VISIBLE);
			} else {
				tvDialogTitle.setVisibility(View.VISIBLE);
				btnDialogLoginHelp.setVisibility(View.GONE);
			}
			btnDialogLoginHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginHelpAction(loginHelpUrl);
				}
			});

			etLogin = (EditText) v.findViewById(R.id.etLogin);
			etPassword = (EditText) v.findViewById(R.id.etPassword);
			// Pressing Done on the password field's keyboard submits like the login button; other
			// editor actions return false and get default handling.
			etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					if (i == EditorInfo.IME_ACTION_DONE) {
						loginAction();
						return true;
					}
					return false;
				}
			});

			Button dialogLogin = (Button) v.findViewById(R.id.btnDialogLogin);
			setOnClickListener(dialogLogin, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginAction();
				}
			});
			btnDialogDemo = (Button) v.findViewById(R.id.btnDialogDemo);
			btnRegister = (Button) v.findViewById(R.id.btnDialogRegister);
			// Register is shown for any payment rule other than 0; what it does on click depends
			// on the rule, see registerAction.
			DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
			if (paymentSettings.paymentRule != 0) {
				btnRegister.setVisibility(View.VISIBLE);
			} else {
				btnRegister.setVisibility(View.GONE);
			}
			btnRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					registerAction();
				}
			});
			if (demoMode) {
				btnDialogDemo.setVisibility(View.VISIBLE);
				// In demo mode, focusing the login field forces the soft keyboard to stay visible.
				etLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
				setOnClickListener(btnDialogDemo, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						demoAction();
					}
				});
			} else {
				btnDialogDemo.setVisibility(View.GONE);
			}
			if (trialClosed) {
				btnDialogDemo.setVisibility(View.GONE);
				tvDialogTitle.setText(getString(R.string.trial_closed_title));
			}
			if (accountClosed) {
				btnDialogDemo.setVisibility(View.GONE);
				tvDialogTitle.setText(getString(R.string.account_closed_title));
			}
			// Called last, so the Medianet variant can hide the title, register and demo controls
			// that were set up above.
			prepareViewsForMedianet(v);
		}
	}

	private void prepareViewsForMedianet(View v) {
		medianetRegisterBlock = (RelativeLayout) v.findViewById(R.id.medianetRegisterBlock);
		// Hidden by default; only the Medianet app variant reveals it.
		medianetRegisterBlock.setVisibility(View.GONE);
		if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
			medianetRegisterBlock.setVisibility(View.VISIBLE);
			tvMedianetRegister = (TextView) v.findViewById(R.id.tvMedianetRegister);

			// Hide elements not required for medianet:
			tvDialogTitle.setVisibility(View.GONE);
			btnRegister.setVisibility(View.GONE);
			btnDialogDemo.setVisibility(View.GONE);

			UIUtils.OnClickUrlListener listener = new UIUtils.OnClickUrlListener() {
				@Override
				public void onClickUrl(String url) {
					if (!TextUtils.isEmpty(url)) {
						// Empty or null URLs are ignored, so a link without a target opens
						// nothing.
						startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse(url)));
					}
				}
			};

			String[] urls = UIUtils.setTextViewWithUrl(tvMedianetRegister, getString(R.string.medianet_register_info), listener);
			tvMedianetRegister.setLinkTextColor(Color.WHITE);

			// The three browser icons all open the first URL found in the registration text;
			// without any URL they get no click handler.
			if (urls.length > 0) {
				View links[] = new View[]{v.findViewById(R.id.ivFirefox), v.findViewById(R.id.ivChrome), v.findViewById(R.id.ivSafari)};
				for (View view : links) {
					view.setOnClickListener(it -> listener.onClickUrl(urls[0]));
				}
			}
		}
	}

	private void loginHelpAction(String url) {
		// Without a URL nothing happens, which matches the help button being hidden when the
		// stored URL is empty.
		if (TextUtils.isEmpty(url)) return;

		Intent intent = new Intent(mContext, LoginHelpWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("close_text", mContext.getString(R.string.btn_help_web_view_close));
		startActivity(intent);
	}

	/**
	 * The flag is cleared before the task starts so a new login dialog can be built if this one is
	 * replaced. The demo preference is turned off, and the login and password are passed in that
	 * order as a two-element array. Nothing happens when no response listener was set.
	 */
	private void loginAction() {
        if (null != mRespListener) {
        	initDialogLogin = false;
        	hideKeyboardByDialog();
            PreferenceUtils.putBoolean("key_demo_user", false);
            LoginTaskImpl loginTask = new LoginTaskImpl(getContext(), mRespListener);
			loginTask.execute(new String[]{etLogin.getText().toString(), etPassword.getText().toString()});
        }
	}

	/**
	 * Medianet opens its web registration form. Otherwise payment rule 2 shows the payment text
	 * and image as a message through the hosting activity, and rule 1 or any other value does
	 * nothing here.
	 */
	private void registerAction() {
		if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
			MedianetAuthorizationWebFormActivity.Companion.showRegisterForm(this);
		} else {
			DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
			int paymentRule = paymentSettings.paymentRule;
			if (paymentRule != 1) {
				if (paymentRule == 2) {
					((ABaseMessageActivity) getActivity()).showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the Medianet web form are routed to its companion handler with the hosting
		// activity; other request codes, or a host that is not ABaseActivity, go to the default
		// handling.
		if (mContext instanceof ABaseActivity
				&& requestCode == MedianetAuthorizationWebFormActivity.RESULT_AUTH_WEB_FORM) {
			MedianetAuthorizationWebFormActivity.Companion.onActivityResult(requestCode, resultCode, data, (ABaseActivity) mContext);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Skips the network login: it marks the user as a demo user and reports success straight to
	 * the response listener.
	 */
	private void demoAction() {
        if (null != mRespListener) {
        	initDialogLogin = false;
        	hideKeyboardByDialog();
            PreferenceUtils.putBoolean("key_demo_user", true);
            mRespListener.onLoginCorrect();
        }
	}

	/**
	 * Like demoAction, but marks the user as a remote user and explicitly not a demo user before
	 * reporting success.
	 */
	private void remoteAction() {
        if (null != mRespListener) {
        	initDialogLogin = false;
        	hideKeyboardByDialog();
            PreferenceUtils.putBoolean("key_demo_user", false);
			PreferenceUtils.putBoolean("key_remote_user", true);
            mRespListener.onLoginCorrect();
        }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the single-instance flag whenever the view is torn down, however the dialog was
		// closed.
		initDialogLogin = false;
	}
	
	public void setRespListener(LoginTask.IResponseListener respListener) {
		this.mRespListener = respListener;
	}

	public void setDemoMode(boolean demoMode) {
		this.demoMode = demoMode;
	}
	
	public void setTrialClosed(boolean trialClosed) {
		this.trialClosed = trialClosed;
	}

	public void setAccountClosed(boolean accountClosed) {
		this.accountClosed = accountClosed;
	}

    /**
     * Inner class, so it can show or hide the loading block and dismiss this dialog around the
     * base login task.
     */
    public class LoginTaskImpl extends LoginTask {

        public LoginTaskImpl(Context context, IResponseListener listener) {
            super(context, listener);
        }

        @Override
        protected void onPreExecute(Context mContext) {
            super.onPreExecute(mContext);
            // isAdded guards against touching views after the fragment has been removed while the
            // task ran.
            if(isAdded()) {
                showLoadingBlock();
            }
        }

        @Override
        protected void onPostExecute(Context mContext, EResp resp) {
            super.onPostExecute(mContext, resp);
            if(isAdded()) {
                // A response code of 4 closes the dialog; any other code brings the form back so
                // the user can retry.
                if(4 == resp.getResp()) {
                    getDialog().dismiss();
                } else {
                    hideLoadingBlock();
                }
            }
        }
    }

}
