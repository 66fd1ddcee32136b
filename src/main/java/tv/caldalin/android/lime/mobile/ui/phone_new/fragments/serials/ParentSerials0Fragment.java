/*
 * Tablet container for the serials screen. It hands its layout, menu and container ids to
 * ParentMoveAnimationFragment and builds two panes: a filter pane for series content and a
 * SerialsFragment content pane. It also forwards each filter change from the filter pane to the
 * content list. The search menu item pushes a SearchFragment on top.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials;

import android.view.MenuItem;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;
import tv.caldalin.android.lime.mobile.ui.base.IChangeFilterListener;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.ParentMoveAnimationFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.SearchFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class ParentSerials0Fragment extends ParentMoveAnimationFragment implements IChangeFilterListener {

    public static BaseFragment newInstance() {
        return new ParentSerials0Fragment();
    }

    /**
     * The base class reads these resource fields instead of receiving them as constructor
     * arguments.
     */
    public ParentSerials0Fragment() {
        mResIdLayout = R.layout.fragment_base_parent0_by_move;
        mResIdMenu = R.menu.menu_tablet_serials;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the search item has an action. Returning true reports every click as handled,
        // including any other item.
        if ((R.id.menuItemSearch == item.getItemId())) {
            mContextCaster.castTablet().addFragmentOnTop(SearchFragment.newInstance());
        }
        return true;
    }

    @Override
    protected BaseFragment getMenuFragment() {
        // The filter is created for the series content type, and this fragment registers itself so
        // that onChangeFilter receives the filter's selections.
        SerialsFilterFragment filter = (SerialsFilterFragment) SerialsFilterFragment.newInstance(MetaContentType.series.toString());
        filter.setOnChangeFilterListener(this);
        return filter;
    }

    @Override
    protected BaseFragment getContentFragment() {
        return SerialsFragment.newInstance(new long[]{2147483647L});
    }

    @Override
    public void onChangeFilter(FilterValue filters) {
        // The instanceof test also fails when mContentF is null, so a filter change that arrives
        // without a SerialsFragment content pane is dropped.
        if (mContentF instanceof SerialsFragment) ((SerialsFragment) mContentF).setAdapterFilter(filters);
    }


    @Override
    protected int getIdViewBoxContent() {
        return R.id.boxContent;
    }

    @Override
    protected int getIdViewBoxMenu() {
        // Returns the same id as getIdViewMenu, so the menu box and the menu view are one
        // container in this layout.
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

    @Override
    protected int getIdBtnReaction() {
        // The filter icon is the button whose id the base class asks for here.
        return R.id.ivFilter;
    }
}
