/*
 * Tablet panel for one series. Its arguments carry the series id and the selected season, and it
 * swaps in its own layout during onCreate. Once the activity is created, it inserts a
 * SerialSeasonsAndSeriesFragment for the same series and season. Any fragment inserted here goes
 * to the tablet activity's parent-container inner frame, not to a container inside this fragment.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseSerialItemInfoFragment;

public class SerialItemInfoFragment extends BaseSerialItemInfoFragment {
    public static BaseFragment newInstance(long mSerialId, int mSeasonSelect) {
        SerialItemInfoFragment fragment = new SerialItemInfoFragment();
        fragment.setArguments(initArgs(mSerialId, mSeasonSelect));
        return fragment;
    }

    public SerialItemInfoFragment() {
        super(IFrame.NO_ACTIONS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this overrides any layout value the base class sets
        // there.
        mResIdLayout = R.layout.fragment_tablet_menu_serial_item_info;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mSerialId and mSeasonSelect are base-class fields that come from the arguments built by
        // initArgs.
        insertFragment(SerialSeasonsAndSeriesFragment.Companion.newInstance(mSerialId, mSeasonSelect));
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        mContextCaster.castTablet().replaceParentContainerInnerFrame(fragment);
    }
}
