/*
 * Sets up the channels screen with the sliding filter panel. CategoriesFragment fills the menu,
 * and ChannelsAndCurrentProgrammsFragment fills the content, starting from the category ids stored
 * by the content filters manager. The ivFilter button toggles the panel. The menu frame and the
 * sliding box share one id, so the panel that slides is the frame holding the categories.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels;

import android.view.MenuItem;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.ParentMoveAnimationFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.SearchFragment;

public class ParentChannels0Fragment extends ParentMoveAnimationFragment {

    public static BaseFragment newInstance() {
        return new ParentChannels0Fragment();
    }

    public ParentChannels0Fragment() {
        // Layout and menu resources are set in the constructor, before any lifecycle callback.
        mResIdLayout = R.layout.fragment_base_parent0_by_move_phone;
        mResIdMenu = R.menu.menu_tablet_channels;
    }

    // OVERRIDEN METHODS

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The search item stacks the search screen on top; true is returned for every item.
        if (R.id.menuItemSearch == item.getItemId()) {
            mContextCaster.castTablet().addFragmentOnTop(SearchFragment.newInstance());
        }
        return true;
    }

    @Override
    protected BaseFragment getMenuFragment() {
        return (CategoriesFragment) CategoriesFragment.newInstance();
    }

    @Override
    protected BaseFragment getContentFragment() {
        // The content starts from the saved channel category ids rather than an empty filter.
        long[] channelFilters = BaseApp.getInstance().getContentFiltersManager().getChannelsCategoryIds();
        return (ChannelsAndCurrentProgrammsFragment) ChannelsAndCurrentProgrammsFragment.newInstance(channelFilters);
    }

    @Override
    protected int getIdBtnReaction() {
        return R.id.ivFilter;
    }

    @Override
    protected int getIdViewMenu() {
        return R.id.parentFrameMenu0;
    }

    @Override
    protected int getIdViewContent() {
        return R.id.parentFrameContent0;
    }

    @Override
    protected int getIdViewBoxContent() {
        return R.id.boxContent;
    }

    @Override
    protected int getIdViewBoxMenu() {
        // Returns the same id as getIdViewMenu, so the sized and slid box is the menu frame
        // itself.
        return R.id.parentFrameMenu0;
    }
}
