/*
 * Parent host with the same layout and pane ids as ParentMy0, but its menu fragment is handed in
 * by the caller through setMenuFragment rather than built from arguments, and it supplies no
 * content fragment of its own.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.my;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;

public class ParentMy1Fragment extends BaseParentFragment {

    /**
     * Sets no menu fragment, unlike the overload below.
     */
    public static BaseFragment newInstance() {
        return new ParentMy1Fragment();
    }

    public static BaseParentFragment newInstance(BaseFragment menuFragment) {
        ParentMy1Fragment fragment = new ParentMy1Fragment();
        fragment.setMenuFragment(menuFragment);
        return fragment;
    }

    public ParentMy1Fragment() {
        mResIdLayout = R.layout.fragment_base_parent0;
    }

    @Override
    protected BaseFragment getContentFragment() {
        return null;
    }

    @Override
    protected int getIdViewMenu() {
        return R.id.parentFrameMenu0;
    }

    @Override
    protected int getIdViewContent() {
        return R.id.parentFrameContent0;
    }
}
