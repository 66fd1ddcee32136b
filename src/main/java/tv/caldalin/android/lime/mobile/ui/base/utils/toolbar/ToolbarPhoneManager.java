/*
 * Binds the phone toolbar's child views once in initToolbars, then routes each EToolbarElement tag
 * to the matching view for visibility, click listeners, titles and menu handling. Later calls
 * depend on initToolbars having found the toolbar; before that, or when the layout lacks it, most
 * calls do nothing and getters return null. Menu item clicks go to the activity's
 * onOptionsItemSelected until setToolbarOnMenuItemClickListener replaces that listener.
 * MENU_TOOLBAR, CONTENT_TOOLBAR and PHONE_TOOLBAR all address the same single toolbar.
 */
package tv.caldalin.android.lime.mobile.ui.base.utils.toolbar;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.views.CustomEditText;

public class ToolbarPhoneManager extends AToolbarOverall<EToolbarElement> {

    /**
     * Set in initToolbars; null until then or when the root view lacks it, which is what the
     * guards in most methods check.
     */
    protected Toolbar mToolbarPhone;

    protected Button mBtnBack;
    protected TextView mTvTitle;
    protected TextView mTvExpandedMenu;
    protected CustomEditText mEtSearch;


    @Override
    public void initToolbars(View rootView, final Activity context) {
        // Looked up by the toolbarTabletMenu id; when it is absent, none of the child fields below
        // are looked up.
        mToolbarPhone = rootView.findViewById(R.id.toolbarTabletMenu);
        if (mToolbarPhone != null) {
            // Closes any overflow popup left open on this toolbar.
            mToolbarPhone.hideOverflowMenu();

            mBtnBack = mToolbarPhone.findViewById(R.id.btnBack);
            mTvTitle = mToolbarPhone.findViewById(tv.beenius.mobile.balticum.R.id.tvTitle);
            mEtSearch = mToolbarPhone.findViewById(R.id.etSearch);
            mTvExpandedMenu = mToolbarPhone.findViewById(R.id.tvExpandedMenu);

            // Any exception while loading or applying the font, such as a missing asset, is
            // printed and swallowed, so the menu listener below is still installed.
            if (BaseBuildConfigConstants.FONT_ENABLE) {
                Typeface newFont;
                try {
                    newFont = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
                    mEtSearch.getInnerEditTextForKeyboard().setTypeface(newFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Default routing of menu clicks to the activity; setToolbarOnMenuItemClickListener
            // replaces it.
            mToolbarPhone.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return context.onOptionsItemSelected(item);
                }
            });
        }
    }


    @Override
    public void setOnClickListenerForElement(EToolbarElement pElementTag, View.OnClickListener pListener) {
        // BTN_NAVIGATION and BTN_BACK both attach to the same back button; every other tag except
        // EXPANDED_MENU is ignored. Case order does not matter, so default sitting before
        // EXPANDED_MENU does not swallow it.
        switch (pElementTag) {
            case BTN_NAVIGATION:
            case BTN_BACK:
                if (mBtnBack != null) {
                    mBtnBack.setOnClickListener(pListener);
                }
                break;

            case MENU_TOOLBAR:
            default:
                break;

            case EXPANDED_MENU:
                if (mTvExpandedMenu != null) {
                    mTvExpandedMenu.setOnClickListener(pListener);
                }
                break;
        }
    }

    /**
     * Показ элемента на toolbar'е
     */
    @Override
    public void showViewElement(EToolbarElement pElementTag) {
        if (mToolbarPhone != null) {
            // No default: tags such as BTN_NAVIGATION or STB_TOOLBAR fall through without effect.
            switch (pElementTag) {
                case BTN_BACK:
                    showBtnMenuBack();
                    break;

                case EXPANDED_MENU:
                    showExpandedMenu();
                    break;

                case TITLE:
                    showTitle();
                    break;

                case SEARCH_EDIT_TEXT:
                    showSearch();
                    break;

                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    showToolbar();
                    break;
            }
        }
    }

    /**
     * Скрываем элемент на toolbar'е
     */
    @Override
    public void hideViewElement(EToolbarElement pElementTag) {
        if (mToolbarPhone != null) {
            // Only PHONE_TOOLBAR hides the toolbar here, while showViewElement also accepts
            // MENU_TOOLBAR and CONTENT_TOOLBAR; those two tags therefore can show the toolbar but
            // not hide it.
            switch (pElementTag) {
                case BTN_BACK:
                    hideBtnMenuBack();
                    break;

                case EXPANDED_MENU:
                    hideExpandedMenu();
                    break;

                case TITLE:
                    hideTitle();
                    break;

                case SEARCH_EDIT_TEXT:
                    hideSearch();
                    break;

                case PHONE_TOOLBAR:
                    hideToolbar();
                    break;
            }
        }
    }

    @Override
    public void inflateToolbar(EToolbarElement pElementTag, int pMenu) {
        if (mToolbarPhone != null) {
            switch (pElementTag) {
                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    // Calls the inherited (Toolbar, int) overload; a pMenu of -1 leaves the menu
                    // empty.
                    inflateToolbar(mToolbarPhone, pMenu);
                    break;
            }
        }
    }

    @Override
    public MenuItem getItemMenuFromToolbar(EToolbarElement pElementTag, int pItemId) {
        if (mToolbarPhone != null) {
            switch (pElementTag) {
                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    // findItem gives null when no item has that id; other tags, or no toolbar,
                    // also give null.
                    return mToolbarPhone.getMenu().findItem(pItemId);

            }
        }

        return null;
    }

    @Override
    public void setToolbarOnMenuItemClickListener(EToolbarElement pElementTag, Toolbar.OnMenuItemClickListener pListener) {
        if (mToolbarPhone != null) {
            switch (pElementTag) {
                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    // Replaces the activity-forwarding listener installed in initToolbars, so
                    // onOptionsItemSelected no longer sees these clicks.
                    mToolbarPhone.setOnMenuItemClickListener(pListener);
                    break;
            }
        }
    }

    @Override
    public void setTitle(EToolbarElement pElementTag, int pTitleId) {
        if (mToolbarPhone != null) {
            switch (pElementTag) {
                case BTN_BACK:
                    // BTN_BACK puts the text on the back button itself rather than on the title
                    // view.
                    mBtnBack.setText(pTitleId);
                    break;

                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    if (mTvTitle != null) {
                        mTvTitle.setText(pTitleId);
                    }
                    break;
            }
        }
    }

    @Override
    public void setExpandedText(EToolbarElement pElementTag, CharSequence pText) {
        // Only EXPANDED_MENU is handled, and only the field is checked, so this works without the
        // toolbar guard used elsewhere.
        switch (pElementTag) {

            case EXPANDED_MENU:
                if (mTvExpandedMenu != null) {
                    mTvExpandedMenu.setText(pText);
                }
                break;

        }
    }

    @Override
    public void setTitle(EToolbarElement pElementTag, String pTitleName) {
        if (mToolbarPhone != null) {
            switch (pElementTag) {
                case BTN_BACK:
                    // Same routing as the resource-id overload, with a literal string.
                    mBtnBack.setText(pTitleName);
                    break;

                case MENU_TOOLBAR:
                case CONTENT_TOOLBAR:
                case PHONE_TOOLBAR:
                    if (mTvTitle != null) {
                        mTvTitle.setText(pTitleName);
                    }
                    break;
            }
        }
    }

    @Override
    public View getViewElement(EToolbarElement pElementTag) {
        // No toolbar guard: returns whatever the fields hold, null before initToolbars; TITLE and
        // other tags also return null.
        switch (pElementTag) {
            case BTN_BACK:
                return mBtnBack;

            case EXPANDED_MENU:
                return mTvExpandedMenu;

            case SEARCH_EDIT_TEXT:
                return mEtSearch;

            case MENU_TOOLBAR:
            case CONTENT_TOOLBAR:
            case PHONE_TOOLBAR:
                return mToolbarPhone;
        }

        return null;
    }

    @Override
    public Toolbar getMainToolbar() {
        return mToolbarPhone;
    }


    /**
     * Each helper null-checks its view; GONE removes the view from layout so its neighbours close
     * the gap, unlike INVISIBLE.
     */
    private void showBtnMenuBack() {
        if (mBtnBack != null) mBtnBack.setVisibility(View.VISIBLE);
    }

    private void hideBtnMenuBack() {
        if (mBtnBack != null) mBtnBack.setVisibility(View.GONE);
    }

    private void showTitle() {
        if (mTvTitle != null) mTvTitle.setVisibility(View.VISIBLE);
    }

    private void hideTitle() {
        if (mTvTitle != null) mTvTitle.setVisibility(View.GONE);
    }

    private void showSearch() {
        if (mEtSearch != null) mEtSearch.setVisibility(View.VISIBLE);
    }

    private void hideSearch() {
        if (mEtSearch != null) mEtSearch.setVisibility(View.GONE);
    }

    private void showExpandedMenu() {
        if (mTvExpandedMenu != null) mTvExpandedMenu.setVisibility(View.VISIBLE);
    }

    private void hideExpandedMenu() {
        if (mTvExpandedMenu != null) mTvExpandedMenu.setVisibility(View.GONE);
    }

    private void showToolbar() {
        if (mToolbarPhone != null) mToolbarPhone.setVisibility(View.VISIBLE);
    }

    private void hideToolbar() {
        if (mToolbarPhone != null) mToolbarPhone.setVisibility(View.GONE);
    }
}
