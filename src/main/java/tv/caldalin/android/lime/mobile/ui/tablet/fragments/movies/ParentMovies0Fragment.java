/*
 * A movie container page. Its filter slot holds a MoviesFilterFragment for the video meta type,
 * and its content slot holds a MoviesFragment started with the main filter id. The page registers
 * itself as the filter's change listener and passes each FilterValue on to the content fragment
 * when that fragment is a MoviesFragment. No menu fragment is used, the search item stacks a
 * SearchFragment on top, and the filter box, menu box and menu view all map to parentFrameMenu0.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies;

import android.view.MenuItem;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;
import tv.caldalin.android.lime.mobile.ui.base.IChangeFilterListener;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.ParentMoveAnimationFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.SearchFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class ParentMovies0Fragment extends ParentMoveAnimationFragment implements IChangeFilterListener {

    public static BaseFragment newInstance() {
        return new ParentMovies0Fragment();
    }

    public ParentMovies0Fragment() {
        super();
        mResIdLayout = R.layout.fragment_base_parent0_by_move;
        mResIdMenu = R.menu.menu_tablet_channels;
    }

    @Override
    protected BaseFragment getMenuFragment() {
        return null;
    }

    @Override
    protected BaseFragment getFilterFragment() {
        MoviesFilterFragment fragment = (MoviesFilterFragment) MoviesFilterFragment.newInstance(MetaContentType.video.toString());
        // The listener is set before the fragment is returned, so this page receives filter
        // changes from the first one onward.
        fragment.setOnChangeFilterListener(this);
        return fragment;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (R.id.menuItemSearch == item.getItemId()){
            mContextCaster.castTablet().addFragmentOnTop(SearchFragment.newInstance());
        }

        // Every menu item click is reported as handled.
        return true;
    }
    @Override
    protected BaseFragment getContentFragment() {
        // start with the main (all genres) filter id
        return MoviesFragment.Companion.newInstance(new long[] {2147483647L});
    }

    @Override
    public void onChangeFilter(FilterValue value) {
        // The instanceof check also skips the call while mContentF is null or holds another
        // fragment type.
        if (mContentF instanceof MoviesFragment) {
            ((MoviesFragment) mContentF).setAdapterFilter(value);
        }
    }

    @Override
    protected int getIdBtnReaction() {
        return R.id.ivFilter;
    }

    @Override
    protected int getIdViewBoxContent() {
        return R.id.boxContent;
    }

    @Override
    protected int getIdViewBoxFilter() {
        return R.id.parentFrameMenu0;
    }

    @Override
    protected int getIdViewBoxMenu() {
        return R.id.parentFrameMenu0;
    }

    @Override
    protected int getIdViewContent() {
        return R.id.parentFrameContent0;
    }

    @Override
    protected int getIdViewMenu() {
        return R.id.parentFrameMenu0;
    }
}
