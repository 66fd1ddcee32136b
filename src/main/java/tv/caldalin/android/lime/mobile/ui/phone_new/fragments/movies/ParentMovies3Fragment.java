/*
 * Phone parent fragment that wraps one content fragment, such as the movie play screen built by
 * MoviesFragment, in the fragment_base_parent_phone layout. It names parentFrameContent3 and
 * parentFrameMenu3 as its containers.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;

public class ParentMovies3Fragment extends BaseParentFragment {

    /**
     * Unlike the other factories here, the child goes in through setContentFragment rather than as
     * the menu.
     */
    public static BaseParentFragment newInstance(BaseFragment fragmentChild) {
        BaseParentFragment fragment = ParentMovies3Fragment.newInstance();
        fragment.setContentFragment(fragmentChild);
        return fragment;
    }

    private static BaseParentFragment newInstance() {
        return new ParentMovies3Fragment();
    }

    public ParentMovies3Fragment() {
        mResIdLayout = R.layout.fragment_base_parent_phone;
    }

    @Override
    protected int getIdViewContent() {
        return R.id.parentFrameContent3;
    }

    @Override
    protected int getIdViewMenu() {
        return R.id.parentFrameMenu3;
    }
}
