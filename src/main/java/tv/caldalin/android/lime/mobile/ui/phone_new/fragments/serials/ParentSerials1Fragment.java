/*
 * Secondary serials container that shows a supplied fragment in its menu frame. The filter is
 * hidden, and it uses its own layout and frame ids.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials;

import android.view.View;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;

public class ParentSerials1Fragment extends BaseParentFragment {

    /**
     * The argument is installed through setMenuFragment, despite its name. The no-argument factory
     * is private, so this public factory is the only one that can be called from outside.
     */
    public static BaseParentFragment newInstance(BaseFragment contentF) {
        BaseParentFragment fragment = ParentSerials1Fragment.newInstance();
        fragment.setMenuFragment(contentF);
        return fragment;
    }

    private static BaseParentFragment newInstance() {
        return new ParentSerials1Fragment();
    }

    public ParentSerials1Fragment() {
        super();
        // GONE hides the filter control of this container.
        filterVisibilityMode = View.GONE;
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
