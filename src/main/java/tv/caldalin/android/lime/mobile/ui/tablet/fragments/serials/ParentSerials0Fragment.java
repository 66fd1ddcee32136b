/*
 * Top-level tablet screen for series. It supplies SerialsFragment as the content and
 * SerialsFilterFragment as the filter panel, and names the container views the
 * ParentMoveAnimationFragment base places them in. It registers itself as the filter's change
 * listener, so genre choices flow from the filter through onChangeFilter into the content
 * fragment's adapter. The search menu item pushes a SearchFragment on top of the tablet screen.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials;

import android.view.MenuItem;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;
import tv.caldalin.android.lime.mobile.ui.base.IChangeFilterListener;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.ParentMoveAnimationFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.SearchFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class ParentSerials0Fragment extends ParentMoveAnimationFragment implements
        IChangeFilterListener{

    public static BaseFragment newInstance(){
        return new ParentSerials0Fragment();
    }

    public ParentSerials0Fragment(){
        mResIdLayout = R.layout.fragment_base_parent0_by_move;
        mResIdMenu = R.menu.menu_tablet_serials;
    }

    @Override
    protected int getIdViewContent(){
        return R.id.parentFrameContent0;
    }

    @Override
    protected int getIdViewMenu(){
        return R.id.parentFrameMenu0;
    }

    @Override
    protected int getIdViewBoxContent(){
        return R.id.boxContent;
    }

    /**
     * The box menu, the box filter and the menu view all use parentFrameMenu0, so the filter panel
     * and menu share one container.
     */
    @Override
    protected int getIdViewBoxMenu(){
        return R.id.parentFrameMenu0;
    }

    @Override
    protected int getIdBtnReaction(){
        return R.id.ivFilter;
    }

    @Override
    protected BaseFragment getContentFragment(){
        // The content starts with the single genre id 2147483647. SerialsFilterFragment uses that
        // same id for its main filter item and leaves it out of the ids it reports.
        return SerialsFragment.newInstance(new long[]{2147483647});
    }

    @Override
    protected BaseFragment getMenuFragment(){
        // No separate menu fragment is used on this screen.
        return null;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item){
        switch (item.getItemId()){
            case R.id.menuItemSearch:
                mContextCaster.castTablet()
                        .addFragmentOnTop(SearchFragment.newInstance());
                break;
        }
        // Returns true for every item, including items not handled by the switch.
        return true;
    }

    @Override
    protected int getIdViewBoxFilter(){
        return R.id.parentFrameMenu0;
    }

    @Override
    protected BaseFragment getFilterFragment(){
        // Uses the series content type, which matches the type SerialsFragment puts in its own
        // arguments.
        BaseFragment fragment = SerialsFilterFragment.newInstance(MetaContentType.series.toString());
        ((SerialsFilterFragment)fragment).setOnChangeFilterListener(this);
        return fragment;
    }

    @Override
    public void onChangeFilter(FilterValue value){
        // If the content fragment is missing or of another type, the filter change is dropped.
        if(mContentF instanceof SerialsFragment){
            ((SerialsFragment)mContentF).setAdapterFilter(value);
        }
    }
}
