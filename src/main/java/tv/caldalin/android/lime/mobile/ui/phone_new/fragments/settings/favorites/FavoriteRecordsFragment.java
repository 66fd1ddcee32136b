/*
 * Phone variant of the recordings list: it sets its layout, puts the adapter in tablet mode, and
 * plays a chosen recording in a new player screen pushed onto the tablet context's stack.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import android.os.Bundle;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.favorites.BaseFavoriteRecordsFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.PlayerFragment;
import tv.caldalin.android.sdk.sdp.objects.EPG;

public class FavoriteRecordsFragment extends BaseFavoriteRecordsFragment {

    public static FavoriteRecordsFragment newInstance() {
        return new FavoriteRecordsFragment();
    }

    public FavoriteRecordsFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutId = R.layout.fragment_tablet_content_favorites_records_phone;
    }

    @Override
    protected void initViews(int loaderId, List<RecordedProgramDomain> recordList) {
        super.initViews(loaderId, recordList);
        // Skipped when the base initViews has left no adapter.
        if (mAdapter != null) {
            mAdapter.setCurMode(BaseRecyclerArrayAdapter.AdapterMode.TABLET);
        }
    }

    @Override
    public void runRecordInNewFragment(RecordedProgramDomain recordedProgramDomain) {
        // The channel id and programme id come from the recording's EPG entry; the stream URL
        // comes from the recording itself.
        EPG epg = recordedProgramDomain.getNpvrRecord().getEpg();
        // The final argument is always 0L, the same for every recording.
        mContextCaster.castTablet().addFragmentOnTop(PlayerFragment.Companion.newInstance(epg.getChannelId(), epg.getId(), recordedProgramDomain.getNpvrRecord().getDvrProgramUrl(), 0L));
    }
}
