/*
 * Parent fragment in the fragment_base_parent1 layout that shows a caller-supplied menu fragment
 * and sets filterVisibilityMode to View.GONE. Apart from that flag, it uses the same containers as
 * ParentChannels1Fragment.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies;

import android.view.View;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;

public class ParentMovies1Fragment extends BaseParentFragment {

    /**
     * Creates the instance through the private factory and passes the menu fragment to
     * setMenuFragment before returning it.
     */
    public static BaseParentFragment newInstance(BaseFragment fragmentMenu) {
        BaseParentFragment fragment = ParentMovies1Fragment.newInstance();
        fragment.setMenuFragment(fragmentMenu);
        return fragment;
    }

    private static BaseParentFragment newInstance() {
        return new ParentMovies1Fragment();
    }

    public ParentMovies1Fragment() {
        // The flag is set in the constructor, so it is in place before any lifecycle callback of
        // the base class runs.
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
