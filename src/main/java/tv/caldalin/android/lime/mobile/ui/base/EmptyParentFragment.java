/*
 * Parent fragment built on layout fragment_base_parent0, placing its content and menu children in
 * two frames of that layout. The static factories chain: the two-argument one calls the
 * one-argument one, which calls the no-argument one, and each step sets one child fragment.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;

public class EmptyParentFragment extends BaseParentFragment {

    /**
     * The menu fragment is set first through the one-argument factory, then the content fragment.
     */
    public static BaseParentFragment newInstance(BaseFragment menuFragment, BaseFragment contentFragment) {
        BaseParentFragment fragment = newInstance(menuFragment);
        fragment.setContentFragment(contentFragment);
        return fragment;
    }

    public static BaseParentFragment newInstance(BaseFragment menuFragment) {
        BaseParentFragment fragment = newInstance();
        fragment.setMenuFragment(menuFragment);
        return fragment;
    }
    public static BaseParentFragment newInstance() {
        return new EmptyParentFragment();
    }

    public EmptyParentFragment() {
        super();
        // The layout id is stored in the inherited field during construction, before any lifecycle
        // callback runs.
        mResIdLayout = R.layout.fragment_base_parent0;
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
