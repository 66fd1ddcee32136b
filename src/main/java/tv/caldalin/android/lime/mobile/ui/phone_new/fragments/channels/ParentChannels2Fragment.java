/*
 * Channels parent screen that splits into a root part and a nested menu part inside the
 * fragment_base_parent2_by_move layout. It sets the menu_phone_channels menu resource, whose
 * search item opens the search screen on top, and it supplies no content fragment of its own.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels;

import android.view.MenuItem;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.SearchFragment;

/**
 * Кейс, когда экран имеет деление на две части (корневой фрагмент + вложенный фрагмент)
 */
public class ParentChannels2Fragment extends BaseParentFragment {

    /**
     * Creates the fragment with no menu fragment set.
     */
    public static BaseFragment newInstance() {
        return new ParentChannels2Fragment();
    }

    public static ParentChannels2Fragment newInstance(BaseFragment fragment) {
        ParentChannels2Fragment f = new ParentChannels2Fragment();
        f.setMenuFragment(fragment);
        return f;
    }

    public ParentChannels2Fragment() {
        mResIdLayout = R.layout.fragment_base_parent2_by_move;
        mResIdMenu = R.menu.menu_phone_channels;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the search item acts; every click, including clicks on other items, returns true,
        // so it is reported as handled.
        if (R.id.menuItemSearch == item.getItemId()) {
            mContextCaster.castTablet().addFragmentOnTop(SearchFragment.newInstance());
        }
        return true;
    }

    /**
     * Returns null for the content fragment, so the only child passed in from this class is the
     * menu fragment given to newInstance(BaseFragment).
     */
    @Override
    protected BaseFragment getContentFragment() {
        return null;
    }

    @Override
    protected int getIdViewContent() {
        return R.id.parentFrameContent2;
    }

    @Override
    protected int getIdViewMenu() {
        return R.id.parentFrameMenu2;
    }
}
