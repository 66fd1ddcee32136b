/*
 * Top-level movies screen that pairs a genre filter menu with a movies content fragment inside the
 * fragment_base_parent0_by_move layout. It uses the move-animation parent, whose reaction button
 * is ivFilter. It registers itself as the filter's change listener and forwards each new filter
 * value to the content fragment. Its search menu item opens the search screen on top.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies;

import android.view.MenuItem;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;
import tv.caldalin.android.lime.mobile.ui.base.IChangeFilterListener;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.ParentMoveAnimationFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.SearchFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class ParentMovies0Fragment extends ParentMoveAnimationFragment implements IChangeFilterListener {

    public static BaseFragment newInstance() {
        BaseFragment f = new ParentMovies0Fragment();
        return f;
    }

    public ParentMovies0Fragment() {
        mResIdLayout = R.layout.fragment_base_parent0_by_move;
        mResIdMenu = R.menu.menu_tablet_channels;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (R.id.menuItemSearch == item.getItemId()) {
            mContextCaster.castTablet().addFragmentOnTop(SearchFragment.newInstance());
        }
        return true;
    }

    @Override
    protected BaseFragment getMenuFragment() {
        // The filter is created for the video content type and gets this fragment as its listener,
        // so filter changes come back through onChangeFilter.
        MoviesFilterFragment f = (MoviesFilterFragment) MoviesFilterFragment.newInstance(MetaContentType.video.toString());
        f.setOnChangeFilterListener(this);
        return f;
    }

    @Override
    protected BaseFragment getContentFragment() {
        // The first content shows movies for MAIN_FILTER_ID alone, the id of the filter's main
        // item.
        return MoviesFragment.newInstance(new long[]{MoviesFilterFragment.MAIN_FILTER_ID});
    }

    @Override
    public void onChangeFilter(FilterValue filterValue) {
        // The instanceof check skips forwarding when the content fragment is null or of another
        // type.
        if (mContentF instanceof MoviesFragment) {
            ((MoviesFragment) mContentF).setAdapterFilter(filterValue);
        }
    }

    @Override
    protected int getIdViewContent() {
        return R.id.parentFrameContent0;
    }

    @Override
    protected int getIdViewMenu() {
        return R.id.parentFrameMenu0;
    }

    /**
     * The menu box and the menu container share parentFrameMenu0, while the content box,
     * boxContent, is separate from the content container parentFrameContent0.
     */
    @Override
    protected int getIdViewBoxMenu() {
        return R.id.parentFrameMenu0;
    }

    @Override
    protected int getIdViewBoxContent() {
        return R.id.boxContent;
    }

    @Override
    protected int getIdBtnReaction() {
        return R.id.ivFilter;
    }
}
