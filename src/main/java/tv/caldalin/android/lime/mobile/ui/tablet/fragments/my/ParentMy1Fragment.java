/*
 * Tablet parent fragment for the "My" section at the second nesting level. It uses the parent1
 * settings layout with the parentFrameMenu1 and parentFrameContent1 frames. It builds a
 * MyListFragment for the menu, passing along any page saved under ARG_PAGE as an enum ordinal. It
 * leaves the initial content empty. When data is updated, the current content is refreshed as
 * well, but only when it is a FavoriteChannelsFragment.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.my;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.EMyItem;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites.FavoriteChannelsFragment;

/**
 * @see BaseParentFragment
 */
public class ParentMy1Fragment extends BaseParentFragment {

    private static final String ARG_PAGE = "PAGE";

    public static BaseParentFragment newInstance() {
        return new ParentMy1Fragment();
    }

    public static ParentMy1Fragment newInstance(EMyItem page) {
        Bundle args = new Bundle();
        ParentMy1Fragment fragment = new ParentMy1Fragment();
        args.putInt(ARG_PAGE, page.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        // Goes to the base class on purpose: the override below always returns null, so calling it
        // unqualified would never find the content.
        BaseFragment f = super.getContentFragment();
        if (f instanceof FavoriteChannelsFragment) {
            f.onFragmentUpdateData();
        }
    }

    public ParentMy1Fragment() {
        // Set in the constructor, so the layout is fixed before onCreate runs.
        mResIdLayout = R.layout.fragment_base_parent1_by_my_settings;
    }

    @Override
    protected int getIdViewMenu() {
        return R.id.parentFrameMenu1;
    }

    @Override
    protected int getIdViewContent() {
        return R.id.parentFrameContent1;
    }

    @Override
    protected BaseFragment getMenuFragment() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The stored ordinal indexes EMyItem.values(). A bundle lacking ARG_PAGE yields 0 from
            // getInt and therefore the first item.
            EMyItem page = EMyItem.values()[bundle.getInt(ARG_PAGE)];
            return MyListFragment.newInstance(page);
        }
        return MyListFragment.newInstance();
    }

    @Override
    protected BaseFragment getContentFragment() {
        // No initial content fragment from this parent.
        return null;
    }
}
