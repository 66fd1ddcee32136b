/*
 * A second channel container with the same filter, search and full-screen behaviour as
 * ParentChannels0Fragment, but with another layout and other slot ids. The menu and content slots
 * use the frames numbered 1, while the filter slot keeps parentFrameMovable0. Only the factory
 * overload that takes a menu fragment is public, so callers of the factory always supply one.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels;

import android.view.MenuItem;

import com.squareup.otto.Subscribe;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.event.OpenFullScreenEvent;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.ParentMoveAnimationFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.SearchFragment;

public class ParentChannels1Fragment extends ParentMoveAnimationFragment {




    public static BaseParentFragment newInstance(BaseFragment menu) {
        BaseParentFragment fragment = newInstance();

        fragment.setMenuFragment(menu);

        return fragment;
    }

    private static BaseParentFragment newInstance() {
        return new ParentChannels1Fragment();
    }

    public ParentChannels1Fragment() {
        super();
        mResIdLayout = R.layout.fragment_base_parent1;
        mResIdMenu = R.menu.menu_tablet_channels;
    }

    @Subscribe
    public void openFullScreen(OpenFullScreenEvent event) {
        // Closes the filter panel whenever an OpenFullScreenEvent is delivered to this subscriber.
        closeFilter();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (R.id.menuItemSearch == item.getItemId()) {
            mContextCaster.castTablet().addFragmentOnTop(SearchFragment.newInstance());
        }

        // Reports every item as handled, whether or not it is the search entry.
        return true;
    }

    @Override
    protected BaseFragment getFilterFragment() {
        return CategoriesFragment.newInstance();
    }

    @Override
    protected BaseFragment getContentFragment() {
        return null;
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
        return R.id.parentFrameMovable0;
    }

    @Override
    protected int getIdViewBoxMenu() {
        // The menu box and the menu view point at the same frame.
        return R.id.parentFrameMenu1;
    }

    @Override
    protected int getIdViewContent() {
        return R.id.parentFrameContent1;
    }

    @Override
    protected int getIdViewMenu() {
        return R.id.parentFrameMenu1;
    }
}
