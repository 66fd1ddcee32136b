/*
 * Phone screen for the catch-up section: it reuses the base catch-up list, passes the
 * TABLET_CONTENT frame to it, picks its own layout, and turns a play request for a programme into
 * an EpgPlayFragment pushed on top of the tablet-cast container.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.my;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.my.BaseMyCatchUpFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.sdk.sdp.objects.EPG;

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
        mResIdLayout = R.layout.fragment_phone_my_catch_up;
    }

    @Override
    public void playEpgInNewFragment(EPG epg) {
        // A null programme is ignored so nothing is pushed; otherwise the player gets the
        // programme's channel id and id, with 0L and 0 as its remaining arguments.
        if (epg == null) {
            return;
        }
        mContextCaster.castTablet().addFragmentOnTop(
                EpgPlayFragment.Companion.newInstance(epg.getChannelId(), epg.getId(), 0L, 0)
        );
    }
}
