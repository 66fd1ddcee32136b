/*
 * Builds a parent fragment that shows a caller-supplied menu fragment inside the
 * fragment_base_parent1 layout. It tells the base class which container ids in that layout hold
 * the content and the menu.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;

public class ParentChannels1Fragment extends BaseParentFragment {

    /**
     * Public entry point: it creates the instance through the private factory and passes the menu
     * fragment to setMenuFragment before returning it.
     */
    public static BaseParentFragment newInstance(BaseFragment fragmentMenu) {
        BaseParentFragment fragment = ParentChannels1Fragment.newInstance();
        fragment.setMenuFragment(fragmentMenu);
        return fragment;
    }

    private static BaseParentFragment newInstance() {
        return new ParentChannels1Fragment();
    }

    public ParentChannels1Fragment() {
        mResIdLayout = R.layout.fragment_base_parent1;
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
