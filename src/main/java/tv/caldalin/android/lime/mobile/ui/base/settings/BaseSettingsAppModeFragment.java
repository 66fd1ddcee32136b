package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/**
 * Picks the phone or the tablet screens. Choosing the other mode stores it and restarts the app
 * through the splash screen, which opens the main screen of that mode.
 */
public abstract class BaseSettingsAppModeFragment extends BaseListFragment<Integer> implements AdapterView.OnItemClickListener {

    private final EAppMode[] mModes = EAppMode.valuesByPhoneAndTablet();

    public BaseSettingsAppModeFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.settings_act_app_mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mResIdLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ModesAdapter(mContext, mModes));
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EAppMode mode = mModes[position];
        if (mode == BaseApp.getInstance().getAppMode()) {
            return;
        }
        BaseBuildConfigConstants.setAppMode(mode.name());
        PreferenceUtils.putString("key_app_mode", mode.name());
        BaseApp.getInstance().setAppMode(mode);
        PreferenceUtils.putBoolean("key_first_update", false);
        SplashActivity.Companion.restartApp(mContext);
    }

    private class ModesAdapter extends BaseArrayAdapter<EAppMode> {

        ModesAdapter(Context context, EAppMode[] modes) {
            super(context, R.layout.list_item_lang, modes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_lang, parent, false);
            }
            EAppMode mode = getItem(position);
            ((TextView) convertView.findViewById(R.id.tvLangName)).setText(mode.getStrResId());
            ((ImageView) convertView.findViewById(R.id.ivBall)).setImageResource(
                    mode == BaseApp.getInstance().getAppMode() ? R.drawable.bg_ball_gray : R.drawable.bg_ball_transparent);
            return convertView;
        }
    }
}
