/*
 * Edits the current profile taken from DataCache. An AccessLevelsLoader supplies the access level
 * list, and initViews fills the name, the PIN switch, both access level spinners and the
 * save-level switch from that profile. On every onPause the controls are compared with the profile
 * and any differences are copied across. When something changed, the profile is stored in
 * DataCache and an UpdateProfileTask is started. The PIN itself lives in PreferenceUtils: the
 * change dialog checks the old PIN, then stores a new one, and the next save copies it onto the
 * profile.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.AccessLevelsLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.UpdateProfileTask;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.PinDialogFragment;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public abstract class BaseSettingsProfileTab1Fragment extends BaseLoaderFragment<List<AccessLevelDictionaryDomain>> {

    @BindView(R.id.etProfileName)
    TextView etProfileName;
    @BindView(R.id.switchPin)
    Switch switchPin;
    @BindView(R.id.spinnerAccessLevelMax)
    Spinner spinnerAccessLevelMax;
    @BindView(R.id.spinnerAccessLevelNow)
    Spinner spinnerAccessLevelNow;
    @BindView(R.id.switchSaveAccessLevel)
    Switch switchSaveAccessLevel;

    /**
     * Profile being edited, taken from DataCache in initViews and both read and changed by
     * saveProfileSettings. It stays null until the loader has delivered and a current profile
     * exists.
     */
    private Profile mMasterProfile;

    private Unbinder unbinder;

    public BaseSettingsProfileTab1Fragment() {
        super(IFrame.EMPTY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader discards any earlier result for this id, so the access level list is
        // loaded afresh each time the activity is created. The result is handed on to initViews.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving on pause covers both leaving the screen and switching tabs, because the parent's
        // replace transaction pauses this fragment before removing it.
        saveProfileSettings();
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

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Compares each control with the profile field it mirrors, treating a null id as 0 and a null
     * flag as false. Only values that differ are written, and a single update is sent if any of
     * them differed.
     */
    private void saveProfileSettings() {
        if (mMasterProfile != null) {

            boolean isNeedUpdate = false;

            long oldMaxLevelId = 0;
            if (mMasterProfile.getMaxAccessLevelId() != null) {
                oldMaxLevelId = mMasterProfile.getMaxAccessLevelId();
            }
            // The spinner position is mapped back to an id through mData, the loaded list the
            // spinners were built from.
            long newMaxLevelId = AccessLevelUtils.getIdAccessLevelByPosition(mData, spinnerAccessLevelMax.getSelectedItemPosition());
            if (oldMaxLevelId != newMaxLevelId) {
                isNeedUpdate = true;
                mMasterProfile.setMaxAccessLevelId(newMaxLevelId);
            }

            long oldCurrentLevelId = 0;
            if (mMasterProfile.getCurrentAccessLevelId() != null) {
                oldCurrentLevelId = mMasterProfile.getCurrentAccessLevelId();
            }
            long newCurrentLevelId = AccessLevelUtils.getIdAccessLevelByPosition(mData, spinnerAccessLevelNow.getSelectedItemPosition());
            if (oldCurrentLevelId != newCurrentLevelId) {
                isNeedUpdate = true;
                mMasterProfile.setCurrentAccessLevelId(newCurrentLevelId);
            }

            boolean oldSaveAccessLevelEnable = false;
            if (mMasterProfile.getSaveCurrentAccessLevel() != null) {
                oldSaveAccessLevelEnable = mMasterProfile.getSaveCurrentAccessLevel();
            }
            if (oldSaveAccessLevelEnable != switchSaveAccessLevel.isChecked()) {
                isNeedUpdate = true;
                mMasterProfile.setSaveCurrentAccessLevel(switchSaveAccessLevel.isChecked());
            }

            boolean oldPinEnable = false;
            if (mMasterProfile.getPinEnable() != null) {
                oldPinEnable = mMasterProfile.getPinEnable();
            }
            if (oldPinEnable != switchPin.isChecked()) {
                isNeedUpdate = true;
                mMasterProfile.setPinEnable(switchPin.isChecked());
            }

            // The locally stored PIN always wins: a null or different profile PIN is overwritten,
            // which is how a PIN changed through the dialog reaches the profile.
            if (mMasterProfile.getPin() == null ||
                    !mMasterProfile.getPin().equals(PreferenceUtils.getPin())) {
                isNeedUpdate = true;
                mMasterProfile.setPin(PreferenceUtils.getPin());
            }

            if (isNeedUpdate) {
                // The cache is updated before the task starts, so readers of DataCache see the
                // edited profile at once.
                DataCache.getInst().updateProfile(mMasterProfile);

                // Compares list positions. With the old max at position 3 and the new max at
                // position 1, 3 > 1 sets increasing to true; moving from position 1 to 3 leaves it
                // false.
                boolean increasing = false;
                if (AccessLevelUtils.getPositionAccessLevelById(mData,
                        oldMaxLevelId) > AccessLevelUtils.getPositionAccessLevelById(mData,
                        newMaxLevelId)) {
                    increasing = true;
                }

                new UpdateProfileTask(mContext, mMasterProfile, increasing).execute();
            }
        }
    }

    @Override
    public Loader<List<AccessLevelDictionaryDomain>> onCreateLoader(int id, Bundle args) {
        return new AccessLevelsLoader(mContext);
    }

    @Override
    protected void initViews(int loaderId, List<AccessLevelDictionaryDomain> data) {
        // Loader results can arrive after the fragment is detached; in that case the views and
        // mContext are not touched.
        if (!isAdded()) {
            return;
        }

        mMasterProfile = DataCache.getInst().getCurProfile();
        if (mMasterProfile == null) {
            // Without a current profile nothing is filled in and mMasterProfile stays null, which
            // also turns saving into a no-op.
            return;
        }

        super.initViews(loaderId, data);

        etProfileName.setText(mMasterProfile.getName());

        if (mMasterProfile.getPinEnable() != null) {
            switchPin.setChecked(mMasterProfile.getPinEnable());
        } else {
            switchPin.setChecked(false);
        }

        // A null result becomes an empty list, so the adapters can still be built and the spinners
        // are simply empty.
        if (data == null) {
            data = new ArrayList<AccessLevelDictionaryDomain>();
        }
        ArrayAdapter<AccessLevelDictionaryDomain> adapterMax = new ArrayAdapter<AccessLevelDictionaryDomain>(mContext, android.R.layout.simple_spinner_item, data);
        adapterMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAccessLevelMax.setAdapter(adapterMax);
        ArrayAdapter<AccessLevelDictionaryDomain> adapterNow = new ArrayAdapter<AccessLevelDictionaryDomain>(mContext, android.R.layout.simple_spinner_item, data);
        adapterNow.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAccessLevelNow.setAdapter(adapterNow);

        // Stored ids are turned into list positions so the spinners open on the profile's levels.
        // On save, the same list turns positions back into ids.
        int positionAL_max = AccessLevelUtils.getPositionAccessLevelById(data, mMasterProfile.getMaxAccessLevelId());
        Log.d("ProfileEdit", "positionAccessLevelById: " + positionAL_max + "_" + mMasterProfile.getMaxAccessLevelId());
        int positionAL_now = AccessLevelUtils.getPositionAccessLevelById(data, mMasterProfile.getCurrentAccessLevelId());
        Log.d("ProfileEdit", "currentAccessLevelId: " + positionAL_now + "_" + mMasterProfile.getCurrentAccessLevelId());
        spinnerAccessLevelMax.setSelection(positionAL_max);
        spinnerAccessLevelNow.setSelection(positionAL_now);
        if (mMasterProfile.getSaveCurrentAccessLevel() != null) {
            switchSaveAccessLevel.setChecked(mMasterProfile.getSaveCurrentAccessLevel());
        } else {
            switchSaveAccessLevel.setChecked(false);
        }
    }

    @OnClick(R.id.btnPinNew)
    public void onClickBtnPinNew() {
        showPinDialogForChange(false);
    }

    /**
     * Runs in two steps. With isNew false it asks for the old PIN; if that matches
     * PreferenceUtils, it calls itself with isNew true to ask for the new one.
     */
    private void showPinDialogForChange(final boolean isNew) {

        int mResIdTitle;
        if (isNew) {

            mResIdTitle = R.string.message_insert_pin_new;
        } else {

            mResIdTitle = R.string.message_insert_pin_old;
        }

        ADialog.ABtnListener listener = new ADialog.ABtnListener() {

            @Override
            public void doOkClick(String str) {
                // The length check applies to both steps. For example, entering 12 gives length 2,
                // which is below 4, so only a toast is shown and nothing is compared or stored.
                if (str.length() < 4) {
                    ToastUtils.show(mContext, R.string.message_pin_code_length);
                } else {
                    if (isNew) {
                        // Only local preferences change here; the profile receives the new PIN on
                        // the next saveProfileSettings.
                        PreferenceUtils.putPin(str);

                        ToastUtils.show(mContext, R.string.message_correct_save_pin_code);
                    } else {
                        // A wrong old PIN ends the flow with a toast, and the dialog is not
                        // reopened.
                        if (PreferenceUtils.getPin().equals(str)) {
                            showPinDialogForChange(true);
                        } else {
                            ToastUtils.show(mContext, R.string.message_incorrect_pin);
                        }
                    }
                }
            }
        };

        mContext.showMessageDialog(PinDialogFragment.newInstance(getString(mResIdTitle), listener));
    }
}
