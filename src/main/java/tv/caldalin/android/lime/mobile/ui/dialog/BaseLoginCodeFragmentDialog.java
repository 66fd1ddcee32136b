/*
 * A dialog fragment where the user types a code and presses login. A subclass sets mResIdLayout in
 * onCreate. onCreateView then inflates that layout, binds views with ButterKnife, shows the login
 * block with the loading block hidden, and turns the info text into a coloured link that opens its
 * URL through an ACTION_VIEW intent. The login click runs LoginTask with the typed text. The task
 * swaps to the loading block first, then shows a toast for a listed result code or restarts the
 * app on 0, and swaps back.
 */
package tv.caldalin.android.lime.mobile.ui.dialog;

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
import android.widget.EditText;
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
import tv.caldalin.android.lime.mobile.exeptions.ExceptionManager;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.WeakAsyncTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public abstract class BaseLoginCodeFragmentDialog extends ADialog {

    /**
     * Layout resource inflated by onCreateView; a subclass must assign it in onCreate, which runs
     * before onCreateView.
     */
    int mResIdLayout;

    private Unbinder unbinder;

    @BindView(R.id.tvInfo)
    TextView tvInfo;
    @BindView(R.id.etPromo)
    EditText etPromo;
    @BindView(R.id.blockLoading)
    LinearLayout blockLoading;
    @BindView(R.id.blockLogin)
    ScrollView blockLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mResIdLayout, container, false);

        // Clears the container's padding so the dialog layout fills it; shown as a dialog it has
        // no container.
        if (container != null) container.setPadding(0, 0, 0, 0);

        unbinder = ButterKnife.bind(this, view);

        blockLoading.setVisibility(View.GONE);
        blockLogin.setVisibility(View.VISIBLE);

        initFormattedViews();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields and detaches the login click listener, which is why
        // LoginTask checks blockLoading and blockLogin for null before touching them.
        unbinder.unbind();
    }

    @OnClick(R.id.btnLogin)
    public void onClickLogin(View view) {
        // The host activity must be an ABaseActivity or the cast throws ClassCastException; the
        // typed code is the task's only parameter.
        new LoginTask((ABaseActivity) getActivity()).execute(etPromo.getText().toString());
    }

    private void initFormattedViews() {
        // Format info text
        SpannableString mSsInfo;
        // The link colour depends on the build variant: the accent colour for MOYO_NEW, the
        // selected-tab background colour for every other variant.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MOYO_NEW) {
            mSsInfo = getSpannableStringForInfo(ContextCompat.getColor(getActivity(), R.color.accent));
        } else {
            mSsInfo = getSpannableStringForInfo(ContextCompat.getColor(getActivity(), R.color.bg_tab_selected));
        }

        tvInfo.setText(mSsInfo);

        // LinkMovementMethod is what passes taps on the TextView to the ClickableSpan.
        tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString getSpannableStringForInfo(int color) {
        String url = getString(R.string.moyo_login_info_parametr);
        String info = String.format(getString(R.string.moyo_login_info), url);

        SpannableString mSsInfo = new SpannableString(info);

        // The url fills the format placeholder, so indexOf finds its first occurrence; for
        // example, a 10-character url at index 4 gives spans from 4 to 14. If the url were not in
        // the text, index would be -1 and setSpan would reject the range.
        int index = info.indexOf(url);
        int count = url.length();

        mSsInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Uri uri = Uri.parse(url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        }, index, index + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Exclusive bounds keep text inserted at either edge out of the coloured link.
        mSsInfo.setSpan(new ForegroundColorSpan(color),
                index, index + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return mSsInfo;
    }

    /*
     * Async tasks
     */

    private class LoginTask extends WeakAsyncTask<String, Void, Integer, Context> {

        /**
         * Typed activity reference used for the toasts and the restart, kept apart from the
         * Context that WeakAsyncTask passes to each callback.
         */
        private ABaseActivity mContext;

        public LoginTask(ABaseActivity context) {
            super(context);
            mContext = context;
        }

        @Override
        protected Integer doInBackground(Context context, String... strings) {
            ExceptionManager.notImplementedinSDP();
            return Integer.MAX_VALUE;
        }

        @Override
        protected void onPreExecute(Context context) {
            super.onPreExecute(context);
            blockLoading.setVisibility(View.VISIBLE);
            blockLogin.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Context context, Integer result) {
            super.onPostExecute(context, result);
            // Each listed result code maps to its own toast; Integer.MAX_VALUE shows the
            // connection-failure message, and any unlisted code shows nothing.
            switch (result) {
                case Integer.MAX_VALUE:
                    ToastUtils.show(mContext, R.string.message_connect_to_server_failed);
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
                // The preferences are written before restartAppReload so that the restarted app
                // can read them.
                case 0:
                    PreferenceUtils.putBoolean("key_first_update", false);
                    PreferenceUtils.putBoolean("key_data_base_reload", true);
                    SplashActivity.Companion.restartAppReload(mContext);
                    break;
            }
            // The fragment's view may have been destroyed while the task ran, and unbind then
            // nulls these fields, so the form is restored only while they are still bound.
            if (blockLoading != null && blockLogin != null) {
                blockLoading.setVisibility(View.GONE);
                blockLogin.setVisibility(View.VISIBLE);
            }
        }
    }

}
