/*
 * Parent container that hosts a given menu fragment in parentFrameMenu2 and content in
 * parentFrameContent2 with the fragment_base_parent2 layout. It mirrors ParentSerials1Fragment but
 * leaves filterVisibilityMode as the base class sets it.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;

public class ParentSerials2Fragment extends BaseParentFragment{
    /**
     * The private overload keeps the menu fragment from being skipped when an instance is created
     * from outside.
     */
    public static BaseParentFragment newInstance(BaseFragment mMenuF){
        BaseParentFragment fragment = newInstance();
        fragment.setMenuFragment(mMenuF);
        return fragment;
    }

    private static BaseParentFragment newInstance(){
        ParentSerials2Fragment fragment = new ParentSerials2Fragment();
        return fragment;
    }

    public ParentSerials2Fragment(){
        mResIdLayout = R.layout.fragment_base_parent2;
    }

    @Override
    protected int getIdViewMenu(){
        return R.id.parentFrameMenu2;
    }

    @Override
    protected int getIdViewContent(){
        return R.id.parentFrameContent2;
    }
}
