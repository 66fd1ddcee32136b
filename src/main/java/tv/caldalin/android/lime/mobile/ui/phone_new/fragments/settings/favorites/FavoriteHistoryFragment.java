/*
 * Phone variant of the viewing history list, which maps each history entry type to the screen that
 * plays it. Live channels open the player with zero arguments, and programme entries open it with
 * their saved position. Meta content opens either the serial card or the movie player, depending
 * on its type. Every screen is pushed onto the tablet context's stack.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import android.os.Bundle;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.favorites.BaseFavoriteHistoryFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class FavoriteHistoryFragment extends BaseFavoriteHistoryFragment {

    public static FavoriteHistoryFragment newInstance() {
        return new FavoriteHistoryFragment();
    }

    public FavoriteHistoryFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutId = R.layout.fragment_phone_favorites_history;
    }

    @Override
    protected void initViews(int loaderId, List<MediaPositionDomain> mediaPositionList) {
        super.initViews(loaderId, mediaPositionList);
        // The phone adapter mode is applied only when the base initViews has left a non-null
        // adapter.
        if (mAdapter != null)
            mAdapter.setCurMode(BaseRecyclerArrayAdapter.AdapterMode.PHONE);
    }

    @Override
    protected void insertFragment(ChannelDomain domain) {
        // Live channel entries carry no position, so the player is opened with zeros after the
        // channel id.
        mContextCaster.castTablet().addFragmentOnTop(EpgPlayFragment.Companion.newInstance(domain.channel.getId(), 0, 0, 0));
    }

    @Override
    protected void insertFragment(EPGDomain domain, MediaPositionDomain oPos) {
        // The saved position is multiplied by 1000L, so a value of 90 becomes 90000; the long
        // literal makes the product a long, so it cannot overflow int.
        mContextCaster.castTablet().addFragmentOnTop(EpgPlayFragment.Companion.newInstance(domain.epg.getChannelId(), domain.epg.getId(), 0, 0, oPos.value * 1000L));
    }

    @Override
    protected void insertFragment(MetaContentDomain domain) {
        MetaContent item = domain.metaContent;

        // Episodes, series and seasons go to the serial card; everything else, plain video
        // included, opens the movie player with the domain's metadata.
        if (item.getType() == MetaContentType.episode || item.getType() == MetaContentType.series || item.getType() == MetaContentType.season) {
            showNewSerialCard(item);
        } else {
            mContextCaster.castTablet().addFragmentOnTop(MovieItemPlayFragment.Companion.newInstance(domain.metaContent.getId(), domain.getProviderId(), domain.metaContent.getName(), domain.getFilmUrl(), domain.getTrailerUrl(), domain.getGenresIds(), domain.isPurchased(), domain.getFilmDuration(), domain.getLogo(), domain.getKinopoiskRating(), domain.getImdbRating(), domain.getRating()));
        }
    }

    private void showNewSerialCard(MetaContent item) {
        // Returns without opening anything for video items.
        if (item.getType() == MetaContentType.video) {
            return;
        }

        mContextCaster.castTablet().addFragmentOnTop(NewSerialFragment.Companion.newInstance(item));
    }
}
