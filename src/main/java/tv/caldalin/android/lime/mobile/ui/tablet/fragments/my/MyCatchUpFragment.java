/*
 * Tablet version of the catch-up list. It keeps the base catch-up behaviour, uses a tablet layout,
 * and plays a chosen programme by stacking an EpgPlayFragment on top through the tablet host.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.my;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.my.BaseMyCatchUpFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.sdk.sdp.objects.EPG;

/**
 * @see BaseMyCatchUpFragment
 */
public class MyCatchUpFragment extends BaseMyCatchUpFragment {

    public static BaseFragment newInstance() {
        return new MyCatchUpFragment();
    }

    public MyCatchUpFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this tablet layout is the value left in place once the
        // base setup has run.
        mResIdLayout = R.layout.fragment_tablet_my_catch_up;
    }


    @Override
    public void playEpgInNewFragment(EPG epg) {
        if (epg == null) {
            return;
        }
        // The guard above rejects a null EPG before its ids are unboxed with longValue. The
        // trailing 0L and 0 are passed unchanged to the player factory.
        mContextCaster.castTablet().addFragmentOnTop(EpgPlayFragment.Companion.newInstance(epg.getChannelId().longValue(), epg.getId().longValue(), 0L, 0));
    }
}
