/*
 * Parent container that hosts a given menu fragment in parentFrameMenu1 and content in
 * parentFrameContent1, using the fragment_base_parent1 layout with the filter area set to GONE.
 * The public factory attaches the menu fragment before returning the instance.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials;

import android.view.View;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;

public class ParentSerials1Fragment extends BaseParentFragment{
    /**
     * The no-argument overload is private, so callers outside can only get an instance that
     * already has its menu fragment set.
     */
    public static BaseParentFragment newInstance(BaseFragment mMenuF){
        BaseParentFragment fragment = newInstance();
        fragment.setMenuFragment(mMenuF);
        return fragment;
    }

    private static BaseParentFragment newInstance(){
        ParentSerials1Fragment fragment = new ParentSerials1Fragment();
        return fragment;
    }

    public ParentSerials1Fragment(){
        // Unlike ParentSerials2Fragment, this parent hides the filter area.
        filterVisibilityMode = View.GONE;
        mResIdLayout = R.layout.fragment_base_parent1;
    }

    @Override
    protected int getIdViewMenu(){
        return R.id.parentFrameMenu1;
    }

    @Override
    protected int getIdViewContent(){
        return R.id.parentFrameContent1;
    }
}
