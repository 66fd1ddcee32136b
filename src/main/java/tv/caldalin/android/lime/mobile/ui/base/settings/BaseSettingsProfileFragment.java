/*
 * Hosts a two-tab profile settings screen whose tab content comes from the subclass through
 * getTab1Fragment and getTab2Fragment. Views are bound with ButterKnife in onCreateView and
 * released in onDestroyView. Once the activity exists, the first tab is opened by passing its
 * button to the same click handler the buttons use. Each tab click marks one button selected and
 * swaps the matching fragment into settingsContentFrame through the child fragment manager. A
 * separate pinLayout view, when tapped, asks for the PIN and is hidden only after a correct entry.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public abstract class BaseSettingsProfileFragment extends BaseFragment {

    @BindView(R.id.btnProfileSettings)
    Button btnProfileSettings;
    @BindView(R.id.btnProfileChannels)
    Button btnProfileChannels;

    /**
     * Visibility follows the outcome of the PIN prompt: GONE after a correct PIN, VISIBLE after a
     * wrong or cancelled one.
     */
    @BindView(R.id.pinLayout)
    View pinLayout;

    /**
     * Handle returned by ButterKnife.bind, kept so onDestroyView can clear the bound view
     * references and click listeners.
     */
    private Unbinder unbinder;

    // Abstract
    abstract protected BaseFragment getTab1Fragment();
    /**
     * Each getter is called on every click of its tab, and the result goes straight into a replace
     * transaction.
     */
    abstract protected BaseFragment getTab2Fragment();


    public BaseSettingsProfileFragment(IFrame type) {
        super(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited title resource before any view is built.
        mResIdTitle = R.string.settings_act_profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the bound button already exists. Routing it through
        // onClickTabBtn opens the first tab with the same selection and transaction steps as a
        // user tap.
        onClickTabBtn(btnProfileSettings);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.btnProfileSettings, R.id.btnProfileChannels})
    public void onClickTabBtn(View view) {
        mContext.hideKeyboard();
        FragmentTransaction fragmentTransaction;
        FragmentManager fm = getChildFragmentManager();
        // Any other view id matches neither case and leaves both the tabs and the content frame
        // unchanged.
        switch (view.getId()) {
            case R.id.btnProfileSettings:
                updateTabPanel(true, false);
                fragmentTransaction = fm.beginTransaction();
                // replace removes whatever fragment currently occupies the frame, and commit
                // schedules the transaction rather than applying it at once.
                fragmentTransaction.replace(R.id.settingsContentFrame,
                        getTab1Fragment()).commit();
                break;
            case R.id.btnProfileChannels:
                updateTabPanel(false, true);
                fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.settingsContentFrame,
                        getTab2Fragment()).commit();
                break;

        }
    }

    @OnClick({R.id.pinLayout})
    public void onClickPinLayout() {

        PreferenceUtils.getBoolean("key_pin_enable", true);
        // The prompt's result arrives through these callbacks: onOkPin hides the view, while
        // onFalsePin and onCancelPin run their inherited handling and keep it shown.
        AccessToContentManager.showMessageBlockedByPin(mContext, new APinListener() {

            @Override
            public void onOkPin() {
                showOrHidePinLayout(false);
            }

            @Override
            public void onFalsePin() {
                super.onFalsePin();
                showOrHidePinLayout(true);
            }

            @Override
            public void onCancelPin() {
                super.onCancelPin();
                showOrHidePinLayout(true);
            }
        });
    }

    /**
     * The selected state drives how a tab button looks. Callers pass exactly one true, so only one
     * tab appears active.
     */
    private void updateTabPanel(boolean isSettingsEn, boolean isChannelsEn) {
        updateTabView(btnProfileSettings, isSettingsEn);
        updateTabView(btnProfileChannels, isChannelsEn);

    }

    private void updateTabView(TextView btn, boolean isTabEn) {
        btn.setSelected(isTabEn);
    }

    private void showOrHidePinLayout(boolean isShow) {
        // Uses GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
        pinLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
