/*
 * Hosts the personal section as a parent with a menu pane and a content pane, both in the
 * fragment_base_parent0 layout. The menu is chosen from the arguments: a page given through the
 * factory selects the tablet-package list with that page preselected, otherwise the phone list
 * without one. Data updates reach the content pane only when it shows favourite channels.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.my;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.EMyItem;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteChannelsFragment;

public class ParentMy0Fragment extends BaseParentFragment {
    private static final String ARG_PAGE = "PAGE";

    public static BaseParentFragment newInstance() {
        return new ParentMy0Fragment();
    }

    public static ParentMy0Fragment newInstance(EMyItem selectedPage) {
        Bundle args = new Bundle();
        ParentMy0Fragment fragment = new ParentMy0Fragment();
        // Saved as an ordinal; getMenuFragment turns it back with EMyItem.values(), so the enum
        // order must not change between the two.
        args.putInt(ARG_PAGE, selectedPage.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public ParentMy0Fragment() {
        mResIdLayout = R.layout.fragment_base_parent0;
    }

    @Override
    protected BaseFragment getMenuFragment() {
        Bundle args = getArguments();
        if (args != null) {
            EMyItem selectedPage = EMyItem.values()[args.getInt(ARG_PAGE)];
            return tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.MyListFragment.newInstance(selectedPage);
        }
        return MyListFragment.newInstance();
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

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        // The override above returns null; the fragment currently shown comes from the parent class.
        BaseFragment fragment = super.getContentFragment();
        // instanceof is false for null, so an empty content pane is skipped; other content
        // fragments get no update from here.
        if (fragment instanceof FavoriteChannelsFragment) {
            fragment.onFragmentUpdateData();
        }
    }
}
