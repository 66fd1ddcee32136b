/*
 * Lists recorded programmes in the tablet content pane and plays a chosen recording in a
 * PlayerFragment on top of the stack. The base records fragment builds the list and calls
 * runRecordInNewFragment for the chosen item.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites;

import android.os.Bundle;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.favorites.BaseFavoriteRecordsFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.PlayerFragment;
import tv.caldalin.android.sdk.sdp.objects.EPG;

public class FavoriteRecordsFragment extends BaseFavoriteRecordsFragment{

    public static FavoriteRecordsFragment newInstance() {
        return new FavoriteRecordsFragment();
    }

    public FavoriteRecordsFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate, so it replaces the base layout id.
        mLayoutId = R.layout.fragment_tablet_content_favorites_records;
    }

    @Override
    protected void initViews(int headerHeight, List<RecordedProgramDomain> items) {
        super.initViews(headerHeight, items);
        // The adapter is checked for null because the base initViews may leave it unset.
        if (mAdapter != null){
            mAdapter.setCurMode(BaseRecyclerArrayAdapter.AdapterMode.TABLET);
        }
    }

    @Override
    public void runRecordInNewFragment(RecordedProgramDomain data) {
        // The channel id and programme id come from the record's EPG, and the stream URL comes
        // from getDvrProgramUrl. PlayerFragment gets 0L as its last argument.
        EPG epg = data.getNpvrRecord().getEpg();

        mContextCaster.castTablet().addFragmentOnTopWithMenu(PlayerFragment.Companion.newInstance(
                epg.getChannelId(),
                epg.getId(),
                 data.getNpvrRecord().getDvrProgramUrl(),
                0L
        ));
    }
}
