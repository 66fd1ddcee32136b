/*
 * Lists the languages offered for the build variant and lets the user switch the app language.
 * initViews marks the current language in the adapter, taken from the stored locale preference or
 * else from the resources locale. A click on a row with another language asks for confirmation,
 * then marks that row, applies the locale and restarts the app. The adapter draws a filled ball
 * and the content description "1" on the selected row.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Locale;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.ELangs;
import tv.caldalin.android.lime.mobile.enums.IEnumUtils;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public abstract class BaseSettingsLangsFragment extends BaseListFragment<Integer> implements AdapterView.OnItemClickListener {

    /**
     * Languages in list order. The click position indexes this array, so it must match the
     * adapter's items.
     */
    private ELangs[] mELangs;

    private Unbinder unbinder;

    public BaseSettingsLangsFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.settings_act_lang;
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
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views to null after the view is destroyed.
        unbinder.unbind();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final ELangs selectedLang = mELangs[position];
        String appLang = PreferenceUtils.getString("key_app_locale", "");

        if (!selectedLang.getLocale().getLanguage().equals(new Locale(appLang).getLanguage())) {

            ADialog dialog = AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert),
                    getString(R.string.message_change_lang),
                    new ADialog.ABtnListener() {
                        @Override
                        public void doOkClick() {
                            ((LangsAdapter) getListAdapter()).setSelected(position);
                            setLocale(selectedLang.getLocale());
                        }

                        @Override
                        public void doCloseClick() {

                        }
                    });

            mContext.showDialog(dialog);
        }

    }

    private void initViews() {
        mELangs = ELangs.getLangsByVariant(BaseBuildConfigConstants.APP_VARIANT);

        Locale appLocale = BaseApp.getInstance().getLocaleManager().getLocale(getResources());

        // The stored locale wins, and without it the language of the current resources locale is
        // used. The selected position comes from matching that code against the languages,
        // ignoring case.
        String appLang = PreferenceUtils.getString("key_app_locale", appLocale.getLanguage());
        setListAdapter(new LangsAdapter(mContext, mELangs, IEnumUtils.positionOfIgnoreCase(mELangs, appLang)));

        setOnItemClickListener(this);
    }

    /**
     * Applies the locale and writes false to key_first_update, and both happen before the restart
     * call.
     */
    private void setLocale(Locale locale) {
        mContext.setLocale(locale);
        PreferenceUtils.putBoolean("key_first_update", false);
        SplashActivity.Companion.restartApp(mContext);
    }

    private class LangsAdapter extends BaseArrayAdapter<ELangs> {

        /**
         * -1 means no row is selected; setSelected moves the selection and redraws the list.
         */
        private int mSelectedPos = -1;

        public LangsAdapter(Context context, ELangs[] objects, int selectedPos) {
            super(context, R.layout.list_item_lang, objects);

            this.mSelectedPos = selectedPos;
        }

        public void setSelected(int position) {
            mSelectedPos = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LangHolder holder;

            if (convertView == null) {
                holder = new LangHolder();
                convertView = mInflater.inflate(R.layout.list_item_lang, parent, false);

                holder.tvLangName = convertView.findViewById(R.id.tvLangName);
                holder.ivBall = convertView.findViewById(R.id.ivBall);

                convertView.setTag(holder);
            } else {
                holder = (LangHolder) convertView.getTag();
            }

            holder.tvLangName.setText(getItem(position).getStrResId());
            holder.tvLangName.setContentDescription(getItem(position).getName());

            updateToolBar();

            if (position == mSelectedPos) {
                // The selected row and its ball carry the content description "1", and all other
                // rows carry an empty one.
                convertView.setContentDescription("1");
                holder.ivBall.setContentDescription("1");
                holder.ivBall.setImageResource(R.drawable.bg_ball_gray);
            } else {
                convertView.setContentDescription("");
                holder.ivBall.setContentDescription("");
                holder.ivBall.setImageResource(R.drawable.bg_ball_transparent);
            }

            return convertView;
        }

        private class LangHolder {

            public TextView tvLangName;
            public ImageView ivBall;
        }
    }
}
