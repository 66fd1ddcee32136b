/*
 * Tablet parent fragment for the "My" section at the first nesting level, using the parent0 layout
 * and its menu and content frames. Its menu is a MyListFragment. When a page was given through
 * newInstance(EMyItem), that page is forwarded to the menu as an ordinal. No initial content
 * fragment is supplied. On a data update, the current content is refreshed only if it is a
 * FavoriteChannelsFragment.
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
public class ParentMy0Fragment extends BaseParentFragment {

    private static final String ARG_PAGE = "PAGE";

    public static BaseParentFragment newInstance() {
        return new ParentMy0Fragment();
    }

    public static ParentMy0Fragment newInstance(EMyItem page) {
        Bundle args = new Bundle();
        ParentMy0Fragment fragment = new ParentMy0Fragment();
        args.putInt(ARG_PAGE, page.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        // Calls the base implementation explicitly, because this class's override always returns
        // null. Other content types are not refreshed here.
        BaseFragment f = super.getContentFragment();
        if (f instanceof FavoriteChannelsFragment) {
            f.onFragmentUpdateData();
        }
    }

    public ParentMy0Fragment() {
        // The layout is chosen in the constructor, so it is set before any lifecycle callback.
        mResIdLayout = R.layout.fragment_base_parent0;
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
    protected BaseFragment getMenuFragment() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing, so arguments without ARG_PAGE
            // select the first EMyItem.
            EMyItem page = EMyItem.values()[bundle.getInt(ARG_PAGE)];
            return MyListFragment.newInstance(page);
        }
        return MyListFragment.newInstance();
    }

    @Override
    protected BaseFragment getContentFragment() {
        // Null means this parent provides no initial content.
        return null;
    }
}
