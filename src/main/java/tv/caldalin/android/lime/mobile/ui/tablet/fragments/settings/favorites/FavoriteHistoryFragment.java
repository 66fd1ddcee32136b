/*
 * Lists the viewing history in the tablet layout and opens the chosen entry in the right tablet
 * screen. The base history fragment decides which insertFragment overload fits an item. The
 * overloads here build the target: a channel screen for channels, a channel screen at a saved
 * position for programmes, and a series or movie card for meta content. Each target is added on
 * top of the tablet stack with its menu.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites;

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
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels1Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment;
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
        // This is set after super.onCreate, so it replaces the base layout id before any view is
        // inflated from it.
        mLayoutId = R.layout.fragment_tablet_content_favorites_history;
    }

    @Override
    protected void initViews(int headerHeight, List<MediaPositionDomain> items) {
        super.initViews(headerHeight, items);
        // The adapter may still be null after the base initViews, so the tablet mode is set only
        // if it exists.
        if (mAdapter != null){
            mAdapter.setCurMode(BaseRecyclerArrayAdapter.AdapterMode.TABLET);
        }
    }

    @Override
    protected void insertFragment(ChannelDomain channelDomain) {
        // The channel opens with zeros in the two other arguments, unlike the favourites-channels
        // screen.
        mContextCaster.castTablet().addFragmentOnTopWithMenu(ParentChannels1Fragment.newInstance(ChannelsFragment.newInstance(0, channelDomain.channel.getId(), 0)));
    }

    @Override
    protected void insertFragment(EPGDomain epgDomain, MediaPositionDomain curMediaPosition) {
        // The stored position is multiplied by 1000 before it is passed on, so a saved value of 90
        // becomes 90000.
        mContextCaster.castTablet().addFragmentOnTopWithMenu(ParentChannels1Fragment.newInstance(ChannelsFragment.newInstance(0, epgDomain.epg.getChannelId(), 0, epgDomain.epg.getId(), curMediaPosition.value * 1000)));
    }

    @Override
    protected void insertFragment(MetaContentDomain metaContentDomain) {
        MetaContent epgOfMetaDomain = metaContentDomain.metaContent;
        // Episodes, series and seasons all open the series card. Every other type opens the movie
        // card with provider id, purchase flag and 0L.
        if (epgOfMetaDomain.getType() == MetaContentType.episode || epgOfMetaDomain.getType() == MetaContentType.series || epgOfMetaDomain.getType() == MetaContentType.season) {
            showNewSerialCard(epgOfMetaDomain);
        } else {
            mContextCaster.castTablet().addFragmentOnTopWithMenu(ParentMovies1Fragment.Companion.newInstance(metaContentDomain.metaContent.getId(), metaContentDomain.getProviderId(), metaContentDomain.isPurchased(), 0L));
        }
    }

    /**
     * Adds NewSerialFragment for the content on top of the tablet stack, but returns without
     * navigating for video items.
     */
    private void showNewSerialCard(MetaContent metaContent) {

        if (metaContent.getType() == MetaContentType.video)
            return;

        mContextCaster.castTablet().addFragmentOnTopWithMenu(NewSerialFragment.Companion.newInstance(metaContent));
    }
}
