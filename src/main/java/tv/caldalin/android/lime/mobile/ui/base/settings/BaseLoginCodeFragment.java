/*
 * Screen for signing in with a code. It binds its views with ButterKnife, shows the form with a
 * clickable info text, and when the login button is pressed runs LoginTask in the background with
 * the entered code. While the task runs, the loading block replaces the form. onPostExecute maps
 * the integer result to an action: on 0 it restarts the app with a reload flag, and for known
 * error codes it shows a toast, then brings the form back. Subclasses supply the frame and the
 * layout in mResIdLayout, which must contain the views bound here.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.exeptions.ExceptionManager;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.WeakAsyncTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.lime.mobile.views.CustomEditText;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Фрагмент входа по коду
 * <p/>
 */
public abstract class BaseLoginCodeFragment extends BaseFragment {

    /**
     * These fields are filled by ButterKnife in onCreateView and cleared through unbinder in
     * onDestroyView; outside that window they are null.
     */
    @BindView(R.id.tvInfo)
    TextView tvInfo;
    @BindView(R.id.etPromo)
    CustomEditText etPromo;
    @BindView(R.id.blockLoading)
    LinearLayout blockLoading;
    @BindView(R.id.blockLogin)
    ScrollView blockLogin;

    /**
     * Returned by ButterKnife.bind and needed to release the view references when the view is
     * destroyed.
     */
    private Unbinder unbinder;

    public BaseLoginCodeFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the title the base fragment shows is this resource.
        mResIdTitle = R.string.settings_act_join_moyo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mResIdLayout comes from the base fragment, so the concrete subclass decides which layout
        // is inflated.
        View rootView = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with the form shown and the loading block hidden, the same state LoginTask
        // restores when it finishes.
        blockLoading.setVisibility(View.GONE);
        blockLogin.setVisibility(View.VISIBLE);

        initFormattedViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.btnLogin)
    public void onClickLogin(View v) {
        // The keyboard is hidden before the task starts so it does not cover the loading block.
        mContext.hideKeyboard();

        LoginTask lt = new LoginTask(mContext);
        // The edit text's current text is passed as the only parameter, read in doInBackground as
        // params[0].
        lt.execute(etPromo.getText().toString());
    }

    /**
     * Инициализация форматированной строки
     */
    private void initFormattedViews() {
        SpannableString stringedBtnLogin;

        int colorLink;

        // The link colour depends on the app variant: the accent colour for this variant, the
        // selected-tab colour for the rest.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MOYO_NEW) {
            colorLink = ContextCompat.getColor(getActivity(), R.color.accent);
        } else {
            colorLink = ContextCompat.getColor(getActivity(), R.color.bg_tab_selected);
        }

        stringedBtnLogin = getSpannableStringForInfo(colorLink);
        tvInfo.setText(stringedBtnLogin);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps; without it the span
        // would only be coloured.
        tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Получить форматированную строку со ссылкой
     *
     * @param colorLink цвет ссылки
     */
    private SpannableString getSpannableStringForInfo(int colorLink) {
        // The same parameter string is inserted into the info text and parsed as the URI opened on
        // tap.
        final String parameter = getString(R.string.moyo_login_info_parametr);

        final String title = String.format(getString(R.string.moyo_login_info), parameter);
        SpannableString spannableString = new SpannableString(title);

        // The span covers the first occurrence of the parameter in the formatted text: for title
        // "Visit abc" and parameter "abc", k1 is 6 and the span runs from 6 to 9. The range relies
        // on the format string actually containing the parameter, otherwise indexOf gives -1.
        int k1 = title.indexOf(parameter);
        int k2 = parameter.length();

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(parameter);
                // ACTION_VIEW lets the system pick the app that handles the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }, k1, k1 + k2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(colorLink), k1, k1 + k2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Runs the login off the main thread; the pre and post hooks swap between the loading block
     * and the form, and the result code decides what happens next.
     */
    private class LoginTask extends WeakAsyncTask<String, Void, Integer, Context> {

        /**
         * Typed as ABaseActivity so onPostExecute can hand it to the restart and toast helpers.
         */
        private ABaseActivity mContext;

        public LoginTask(ABaseActivity context) {
            super(context);
            this.mContext = context;
        }

        @Override
        protected Integer doInBackground(Context context, String... params) {
            String etPromoText = params[0];
            ExceptionManager.notImplementedinSDP();
            return Integer.MAX_VALUE;
        }

        @Override
        protected void onPreExecute(Context context) {
            super.onPreExecute(context);

            // Hiding the form while loading also keeps the login button from being pressed again.
            blockLoading.setVisibility(View.VISIBLE);
            blockLogin.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Context context, Integer result) {
            super.onPostExecute(context, result);

            // Codes not listed here show no message; only the swap back to the form below runs.
            switch (result) {
                case 0:
                    // Both flags are written before the restart so the restarted app reads them:
                    // the first update is marked as done and a database reload is requested.
                    PreferenceUtils.putBoolean("key_first_update", false);
                    PreferenceUtils.putBoolean("key_data_base_reload", true);

                    SplashActivity.Companion.restartAppReload(mContext);
                    break;

                case 10102:
                    ToastUtils.show(mContext, R.string.moyo_login_error_102);
                    break;

                case 10103:
                    ToastUtils.show(mContext, R.string.moyo_login_error_103);
                    break;

                case 10104:
                    ToastUtils.show(mContext, R.string.moyo_login_error_104);
                    break;

                // Integer.MAX_VALUE is reported as a failed connection to the server.
                case Integer.MAX_VALUE:
                    ToastUtils.show(mContext, R.string.message_connect_to_server_failed);
                    break;
            }

            // Runs after every case, so the form returns even for an unknown code.
            blockLoading.setVisibility(View.GONE);
            blockLogin.setVisibility(View.VISIBLE);

        }
    }

}
