/*
 * Two-pane tablet settings parent: the menu pane gets a fresh SettingsListFragment and no fragment
 * is given for the content pane at start. The pane containers are parentFrameMenu0 and
 * parentFrameContent0 in fragment_base_parent0, and data refreshes are forwarded only to a
 * favourites screen in the content pane.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites.FavoriteChannelsFragment;

public class ParentSettings0Fragment extends BaseParentFragment {


    public static BaseParentFragment newInstance() {
        return new ParentSettings0Fragment();
    }

    public ParentSettings0Fragment() {

        // Set in the constructor, so the layout id is already in place before any lifecycle
        // callback runs.
        mResIdLayout = R.layout.fragment_base_parent0;
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();

        // Calls the base implementation through super, not the override below that returns null. A
        // null result fails the instanceof test, so nothing is forwarded in that case.
        BaseFragment baseFragmentRight = super.getContentFragment();
        if (baseFragmentRight instanceof FavoriteChannelsFragment) {
            baseFragmentRight.onFragmentUpdateData();
        }
    }

    @Override
    protected BaseFragment getMenuFragment() {
        return SettingsListFragment.newInstance();
    }

    @Override
    protected BaseFragment getContentFragment() {
        // No initial content fragment, so the content pane starts empty.
        return null;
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
