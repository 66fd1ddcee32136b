/*
 * A channel container page. It fills its filter slot with a CategoriesFragment and leaves the
 * content slot empty by returning null. Each slot of the inherited ParentMoveAnimationFragment is
 * mapped to a view id in its layout. The search menu item stacks a SearchFragment on top, and an
 * OpenFullScreenEvent delivered to this subscriber closes the filter panel.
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

public class ParentChannels0Fragment extends ParentMoveAnimationFragment {





    public static BaseParentFragment newInstance() {
        return new ParentChannels0Fragment();
    }

    /**
     * Builds the page through the no-argument factory and hands it the menu fragment before the
     * caller attaches it.
     */
    public static BaseParentFragment newInstance(BaseFragment menu) {
        BaseParentFragment fragment = newInstance();
        fragment.setMenuFragment( menu );
        return fragment;
    }


    public ParentChannels0Fragment() {
        super();
        // Both resource ids are set in the constructor, so they are in place before any lifecycle
        // call of the base class.
        mResIdLayout = R.layout.fragment_base_parent_with_filter;
        mResIdMenu = R.menu.menu_tablet_channels;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (R.id.menuItemSearch == item.getItemId()){
            mContextCaster.castTablet().addFragmentOnTop(SearchFragment.newInstance());
        }

        // Returns true for every item, so each click counts as handled even when it is not the
        // search entry.
        return true;
    }

    @Subscribe
    public void openFullScreen(OpenFullScreenEvent event) {
        closeFilter();
    }

    @Override
    public void onFragmentUpdateData(){
        super.onFragmentUpdateData();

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
        // The filter box uses the movable frame, while the menu box and the menu view share
        // parentFrameMenu0.
        return R.id.parentFrameMovable0;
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
