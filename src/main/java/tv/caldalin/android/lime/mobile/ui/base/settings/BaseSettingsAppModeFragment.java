/*
 * Settings list for switching between phone and tablet layouts. onActivityCreated fills the list
 * with the modes from EAppMode.valuesByPhoneAndTablet and marks the current one. A tap on another
 * mode shows an OK/Cancel dialog. Only OK moves the marker, saves the mode, sets it on BaseApp and
 * restarts the app through SplashActivity. A tap on the current mode, or Cancel, changes nothing.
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

import java.util.Arrays;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/**
 * Phone or tablet mode picker. Choosing the other mode, once confirmed, stores it under
 * "key_app_mode" and restarts the app, which then lays itself out in that mode.
 */
public abstract class BaseSettingsAppModeFragment extends BaseListFragment<Integer> implements AdapterView.OnItemClickListener {

    /**
     * Holds the modes in row order and backs the adapter, so a list position indexes it directly;
     * it is null until onActivityCreated runs.
     */
    private EAppMode[] mAppModes;

    public BaseSettingsAppModeFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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
        mAppModes = EAppMode.valuesByPhoneAndTablet();
        setListAdapter(new AppModeAdapter(mContext, mAppModes,
                Arrays.asList(mAppModes).indexOf(BaseApp.getInstance().getAppMode())));
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Example: with two modes and the first one current, a tap on row 0 returns at once and a
        // tap on row 1 shows the dialog.
        final EAppMode selectedMode = mAppModes[position];
        if (selectedMode == BaseApp.getInstance().getAppMode()) {
            return;
        }

        ADialog dialog = AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert),
                getString(R.string.message_change_app_mode),
                new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        ((AppModeAdapter) getListAdapter()).setSelected(position);
                        // The mode is stored as its enum constant's name, and it is written before
                        // setAppMode and the restart.
                        PreferenceUtils.putString("key_app_mode", selectedMode.name());
                        BaseApp.getInstance().setAppMode(selectedMode);
                        // The restart comes last, after both the preference and BaseApp hold the
                        // new mode.
                        SplashActivity.Companion.restartApp(mContext);
                    }
                });

        mContext.showDialog(dialog);
    }

    private class AppModeAdapter extends BaseArrayAdapter<EAppMode> {

        /**
         * -1 means no row is selected.
         */
        private int mSelectedPos;

        /**
         * selectedPos may be -1, passed straight from indexOf.
         */
        public AppModeAdapter(Context context, EAppMode[] objects, int selectedPos) {
            super(context, R.layout.list_item_lang, objects);
            this.mSelectedPos = selectedPos;
        }

        public void setSelected(int position) {
            mSelectedPos = position;
            // Redraws the rows so the ball marker moves to the new position.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; its child views are looked up again
            // every time because no view holder is kept.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_lang, parent, false);
            }
            TextView tvName = convertView.findViewById(R.id.tvLangName);
            ImageView ivBall = convertView.findViewById(R.id.ivBall);

            // Each mode supplies its own string resource for its label.
            tvName.setText(getItem(position).getStrResId());
            // A selected position of -1 matches no row, so every ball is transparent.
            ivBall.setImageResource(position == mSelectedPos ? R.drawable.bg_ball_gray : R.drawable.bg_ball_transparent);
            return convertView;
        }
    }
}
