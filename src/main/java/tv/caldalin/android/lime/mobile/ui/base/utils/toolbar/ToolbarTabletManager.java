/*
 * Drives a tablet layout of two toolbars. The menu toolbar holds a back button, a title, a search
 * field and an expanded-menu label, with a horizontal separator under it; the content toolbar has
 * its own title. initToolbars must run first: it looks the views up from the root and caches them
 * in fields that every other method reads. Callers name a part with an EToolbarElement, and each
 * method switches on it to reach the matching cached view, with void methods ignoring elements
 * they don't handle. When a toolbar is missing from the layout, its child fields stay null and the
 * null-checked methods skip it.
 */
package tv.caldalin.android.lime.mobile.ui.base.utils.toolbar;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.views.CustomEditText;

public class ToolbarTabletManager extends AToolbarOverall<EToolbarElement> {

    /**
     * Either toolbar is null when the layout lacks it; the child views below are looked up only
     * inside the menu or content toolbar, so they then stay null as well.
     */
    protected Toolbar mToolbarMenu;
    protected Toolbar mToolbarContent;
    protected View mToolbarSeparatorHorizontal;

    protected Button mBtnMenuBack;
    protected TextView mTvMenuTitle;
    protected CustomEditText mEtSearch;
    protected TextView mTvContentTitle;
    protected TextView mTvExpandedMenu;

    /**
     * Must run before the other methods, which read the fields it fills; each toolbar that is
     * found starts out forwarding its menu item clicks to the activity.
     */
    @Override
    public void initToolbars(View root,final Activity context) {
        mToolbarMenu = root.findViewById(R.id.toolbarTabletMenu);
        mToolbarContent = root.findViewById(R.id.toolbarTabletContent);
        mToolbarSeparatorHorizontal = root.findViewById(R.id.toolbarSeparatorHorizontal);

        if (mToolbarMenu != null) {
            // Closes any overflow popup still open on the menu toolbar.
            mToolbarMenu.hideOverflowMenu();

            mBtnMenuBack = mToolbarMenu.findViewById(R.id.btnMenuBack);
            mBtnMenuBack.setText(R.string.btn_back);

            mTvMenuTitle = mToolbarMenu.findViewById(R.id.tvMenuTitle);
            mEtSearch = mToolbarMenu.findViewById(R.id.etSearch);
            mTvExpandedMenu = mToolbarMenu.findViewById(R.id.tvExpandedMenu);

            mToolbarMenu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The activity's boolean result tells the toolbar whether the item click was
                    // consumed.
                    return context.onOptionsItemSelected(item);
                }
            });
        }

        if (mToolbarContent != null) {
            mTvContentTitle = mToolbarContent.findViewById(R.id.tvContentTitle);

            mToolbarContent.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return context.onOptionsItemSelected(item);
                }
            });
        }
    }

    /**
     * Only BTN_NAVIGATION, BTN_BACK and EXPANDED_MENU accept a listener; other elements are
     * ignored.
     */
    @Override
    public void setOnClickListenerForElement(EToolbarElement element, View.OnClickListener listener) {
        switch (element) {
            // Targets the menu toolbar's navigation icon, not the back button, which BTN_BACK
            // handles.
            case BTN_NAVIGATION:
                if (mBtnMenuBack != null) {
                    mToolbarMenu.setNavigationOnClickListener(listener);
                }
                break;
            case BTN_BACK:
                if (mBtnMenuBack != null) {
                    mBtnMenuBack.setOnClickListener(listener);
                }
                break;
            case EXPANDED_MENU:
                if (mTvExpandedMenu != null) {
                    mTvExpandedMenu.setOnClickListener(listener);
                }
                break;
        }
    }

    /**
     * Shows an element by making its view VISIBLE; TITLE means the menu toolbar's title, and
     * elements without a case, such as BTN_NAVIGATION, are ignored.
     */
    @Override
    public void showViewElement(EToolbarElement element) {
        switch (element) {
            case SEARCH_EDIT_TEXT:
                showSearch();
                break;
            case BTN_BACK:
                showBtnMenuBack();
                break;
            case TITLE:
                showTitle();
                break;
            case MENU_TOOLBAR:
                showMenuToolbar();
                break;
            case CONTENT_TOOLBAR:
                showContentToolbar();
                break;
            case EXPANDED_MENU:
                showExpandedMenu();
                break;
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden element gives up its space and the toolbar
     * reflows.
     */
    @Override
    public void hideViewElement(EToolbarElement element) {
        switch (element) {
            case SEARCH_EDIT_TEXT:
                hideSearch();
                break;
            case BTN_BACK:
                hideBtnMenuBack();
                break;
            case TITLE:
                hideTitle();
                break;
            case MENU_TOOLBAR:
                hideMenuToolbar();
                break;
            case CONTENT_TOOLBAR:
                hideContentToolbar();
                break;
            case EXPANDED_MENU:
                hideExpandedMenu();
                break;
        }
    }

    /**
     * Only the two toolbar elements inflate a menu, handing the Toolbar itself to the
     * inflateToolbar overload; other elements do nothing.
     */
    @Override
    public void inflateToolbar(EToolbarElement element, int menuRes) {
        switch (element) {
            case MENU_TOOLBAR:
                inflateToolbar(mToolbarMenu, menuRes);
                break;
            case CONTENT_TOOLBAR:
                inflateToolbar(mToolbarContent, menuRes);
                break;
        }
    }

    /**
     * The result is null when the item id is absent from the menu, when no toolbar is available,
     * or for any other element.
     */
    @Override
    public MenuItem getItemMenuFromToolbar(EToolbarElement element, int id) {
        switch (element) {
            case MENU_TOOLBAR:
                if (mToolbarMenu != null) {
                    return mToolbarMenu.getMenu().findItem(id);
                }
                // Without a menu toolbar, falls through to the content toolbar
            case CONTENT_TOOLBAR:
                if (mToolbarContent != null) {
                    return mToolbarContent.getMenu().findItem(id);
                }
                break;
        }
        // Reached for non-toolbar elements and when the content toolbar is absent, including a
        // MENU_TOOLBAR request that fell through.
        return null;
    }

    /**
     * Replaces the listener set in initToolbars, so that toolbar's clicks stop reaching the
     * activity's onOptionsItemSelected unless the new listener forwards them.
     */
    @Override
    public void setToolbarOnMenuItemClickListener(EToolbarElement element, Toolbar.OnMenuItemClickListener listener) {
        switch (element) {
            case MENU_TOOLBAR:
                if (mToolbarMenu != null) {
                    mToolbarMenu.setOnMenuItemClickListener(listener);
                }
                break;
            case CONTENT_TOOLBAR:
                if (mToolbarContent != null) {
                    mToolbarContent.setOnMenuItemClickListener(listener);
                }
                break;
        }
    }

    /**
     * MENU_TOOLBAR writes the menu title and CONTENT_TOOLBAR writes the content title; a missing
     * title view or any other element makes the call a no-op, as in the String overload below.
     */
    @Override
    public void setTitle(EToolbarElement element, int titleRes) {
        switch (element) {
            case MENU_TOOLBAR:
                if (mTvMenuTitle != null) {
                    mTvMenuTitle.setText(titleRes);
                }
                break;
            case CONTENT_TOOLBAR:
                if (mTvContentTitle != null) {
                    mTvContentTitle.setText(titleRes);
                }
                break;
        }
    }

    /**
     * EXPANDED_MENU is the only element accepted.
     */
    @Override
    public void setExpandedText(EToolbarElement element, CharSequence text) {
        switch (element) {
            case EXPANDED_MENU:
                if (mTvExpandedMenu != null) {
                    mTvExpandedMenu.setText(text);
                }
                break;
        }
    }

    @Override
    public void setTitle(EToolbarElement element, String title) {
        switch (element) {
            case MENU_TOOLBAR:
                if (mTvMenuTitle != null) {
                    mTvMenuTitle.setText(title);
                }
                break;
            case CONTENT_TOOLBAR:
                if (mTvContentTitle != null) {
                    mTvContentTitle.setText(title);
                }
                break;
        }
    }

    /**
     * BTN_BACK looks up R.id.btnMenuBack, the same id used in initToolbars, so it returns the
     * back button. All toolbar cases assume the menu toolbar exists; with a
     * layout lacking it these throw a NullPointerException. TITLE and CONTENT_TOOLBAR yield null.
     */
    @Override
    public View getViewElement(EToolbarElement element) {
        switch (element) {
            case BTN_BACK:
                return mToolbarMenu.findViewById(R.id.btnMenuBack);
            case EXPANDED_MENU:
                return mToolbarMenu.findViewById(R.id.tvExpandedMenu);
            case SEARCH_EDIT_TEXT:
                return mToolbarMenu.findViewById(R.id.etSearch);
            case MENU_TOOLBAR:
                return mToolbarMenu;
            default:
                return null;
        }
    }

    /**
     * Null before initToolbars or when the layout has no menu toolbar.
     */
    @Override
    public Toolbar getMainToolbar() {
        return mToolbarMenu;
    }

    /**
     * Each show and hide helper null-checks its view, so a layout without that view, or a call
     * before initToolbars, changes nothing.
     */
    private void showBtnMenuBack() {
        if (mBtnMenuBack != null) {
            mBtnMenuBack.setVisibility(View.VISIBLE);
        }
    }

    private void hideBtnMenuBack() {
        if (mBtnMenuBack != null) {
            mBtnMenuBack.setVisibility(View.GONE);
        }
    }

    private void showTitle() {
        if (mTvMenuTitle != null) {
            mTvMenuTitle.setVisibility(View.VISIBLE);
        }
    }

    private void hideTitle() {
        if (mTvMenuTitle != null) {
            mTvMenuTitle.setVisibility(View.GONE);
        }
    }

    private void showSearch() {
        if (mEtSearch != null) {
            mEtSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides hiding the field, it calls removeTextChangedListener on it; showSearch adds nothing
     * back.
     */
    private void hideSearch() {
        if (mEtSearch != null) {
            mEtSearch.setVisibility(View.GONE);
            mEtSearch.removeTextChangedListener();
        }
    }

    private void showExpandedMenu() {
        if (mTvExpandedMenu != null) {
            mTvExpandedMenu.setVisibility(View.VISIBLE);
        }
    }

    private void hideExpandedMenu() {
        if (mTvExpandedMenu != null) {
            mTvExpandedMenu.setVisibility(View.GONE);
        }
    }

    /**
     * The separator follows the menu toolbar, and the two change only when both views exist, so
     * these helpers always toggle the pair together.
     */
    private void showMenuToolbar() {
        if (mToolbarMenu != null && mToolbarSeparatorHorizontal != null) {
            mToolbarSeparatorHorizontal.setVisibility(View.VISIBLE);
            mToolbarMenu.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenuToolbar() {
        if (mToolbarMenu != null && mToolbarSeparatorHorizontal != null) {
            mToolbarSeparatorHorizontal.setVisibility(View.GONE);
            mToolbarMenu.setVisibility(View.GONE);
        }
    }

    private void showContentToolbar() {
        if (mToolbarContent != null) {
            mToolbarContent.setVisibility(View.VISIBLE);
        }
    }

    private void hideContentToolbar() {
        if (mToolbarContent != null) {
            mToolbarContent.setVisibility(View.GONE);
        }
    }
}
