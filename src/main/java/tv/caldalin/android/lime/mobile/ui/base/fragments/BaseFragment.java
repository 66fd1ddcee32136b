/*
 * Base for the app's fragments. It drives the host activity's toolbar according to the IFrame mode
 * given at construction, manages optional loading, progress and message views, and keeps a
 * back-locked flag across saved state. onCreate captures the host activity. onActivityCreated then
 * reads the action bar, applies the filter icon visibility, restores the flag and finds the
 * optional views. onCreateOptionsMenu, and onResume in tablet content mode, call updateToolBar,
 * which finishes by setting the title. The fragment is registered on the event bus only between
 * onResume and onPause, and onDetach drops its activity references.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Random;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.utils.AppContextCaster;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.EToolbarElement;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;

/**
 * Base app fragment class whre are all shares methods.
 */
public abstract class BaseFragment extends AppBaseFragment
        implements Toolbar.OnMenuItemClickListener {
    /**
     * The sentinel -1 marks "not set": NO_MENU is the default for mResIdMenu passed to
     * inflateToolbar, and NO_FOCUS turns off focus wiring in STB mode.
     */
    public static final int NO_MENU = -1;
    public static final int NO_FOCUS = -1;

    /**
     * Seeded with the current time; the loader subclasses draw mCustomRandomIdLoader from it in
     * their constructors.
     */
    protected static final Random RANDOM = new Random(System.currentTimeMillis());

    protected static final String EMPTY_STRING = "";
    protected static final int ID_BASE_LOADER = 0;
    /**
     * Sentinels for the resource id fields; updateToolbarTitle skips the resource title while
     * mResIdTitle equals NO_TITLE.
     */
    protected static final int NO_LAYOUT = -1, NO_TITLE = -1, NO_SUBTITLE = -1, NO_IMAGE = -1;
    /**
     * Bundle key under which mBackLocked is written in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    private static final String KEY_BACK_LOCKED = "key_back_locked";
    protected String mTag;
    protected int mResIdLayout = NO_LAYOUT;
    protected int mResIdImage = NO_IMAGE;
    protected int mResIdTitle = NO_TITLE;
    protected int mResIdSubTitle = NO_SUBTITLE;
    protected int mResIdMenu = NO_MENU;
    /**
     * In STB mode, the view id given to the activity as the focus-down target of the back button,
     * and of the turn button while the player runs.
     */
    protected int mViewIdFocusDownForBtnBack = NO_FOCUS;
    /**
     * The loader id that the loader subclasses destroy in initViews once a non-Cursor result
     * arrives.
     */
    protected int mCustomRandomIdLoader;
    /**
     * A string title applied after the resource title, so when both are set the string is what
     * remains on the toolbar.
     */
    protected String mResStringTitle = null;
    protected String mResStringSubTitle = null;
    protected Menu mOptionsMenu;
    /**
     * Read only in the TABLET_MENU and TABLET_SEARCH modes, where it hides the menu toolbar
     * instead of showing it.
     */
    protected boolean mIsHideMenuToolbar = false;
    /**
     * Survives recreation through the saved Bundle; a fresh instance starts unlocked.
     */
    protected boolean mBackLocked = false;
    protected ActionBar mActionBar;
    /**
     * Set in onCreate and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    public ABaseActivity mContext;
    protected AppContextCaster<ABaseActivity> mContextCaster;
    /**
     * Filled by saveViewCurrentFocus and given focus again by loadViewCurrentFocus.
     */
    protected View mViewCurrentFocus;
    protected IFrame iFrame;
    /**
     * The four block views stay null when the layout lacks those ids; the show and hide methods
     * return early in that case.
     */
    private View blockLoading;
    private View blockProgress;
    private View blockMessage;
    private TextView blockMessageTextView;

    /**
     * Applied to the ivFilter image in onActivityCreated, so it must be set before that callback
     * to take effect.
     */
    public int filterVisibilityMode = View.VISIBLE;

    /**
     * Base constructor.
     *
     * @param iFrame one of iframe type
     */
    public BaseFragment(IFrame iFrame) { this.iFrame = iFrame; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTag = getClass().getSimpleName();
        // The host activity must be an ABaseActivity; any other activity throws ClassCastException
        // here.
        mContext = (ABaseActivity) getActivity();
        mContextCaster = new AppContextCaster<>(mContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Depends on onCreate having already set mContext.
        mActionBar = mContext.getActBar();

        // getView() is dereferenced directly, so the subclass must return a view from
        // onCreateView.
        final ImageView filterImage = getView().findViewById(R.id.ivFilter);

        if (filterImage != null)
            filterImage.setVisibility(this.filterVisibilityMode);

        // Only a recreated fragment restores the flag; a new one keeps false.
        if (savedInstanceState != null) {
            mBackLocked = savedInstanceState.getBoolean(KEY_BACK_LOCKED);
        }

        // Runs after the view exists, so subclass overrides such as the list lookup can find their
        // widgets.
        findOptionalViews(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onActivityCreated under the same key.
        outState.putBoolean(KEY_BACK_LOCKED, mBackLocked);
    }

    @Override protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on each resume so that onCreateOptionsMenu runs and the toolbar gets rebuilt.
        setHasOptionsMenu(true);

        // Only TABLET_CONTENT refreshes the toolbar on resume; the other modes rely on
        // onCreateOptionsMenu.
        if (IFrame.EMPTY != iFrame && IFrame.TABLET_CONTENT == iFrame) {
            updateToolBar();
        }

        // Registration here and unregistration in onPause keep the two calls paired, so bus events
        // reach the fragment only while it is resumed.
        BusProvider.getInstanceBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstanceBus().unregister(this);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, updateToolbarTitle returns early because mContext is null.
        mContext = null;
        mContextCaster = null;
        mActionBar = null;
        mOptionsMenu = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // In NO_ACTIONS mode the menu is neither cleared nor stored, so mOptionsMenu stays null.
        if (IFrame.NO_ACTIONS != iFrame) {
            menu.clear();
            mOptionsMenu = menu;
        }

        // Toolbar work needs the host activity, so it runs only while the fragment is added.
        if (isAdded())
            updateToolBar();
    }

    /**
     * For each mode, picks the toolbar, sets which buttons are shown, inflates mResIdMenu and sets
     * this fragment as the item-click listener. EMPTY and NO_ACTIONS return before the title step;
     * every other mode, including unhandled ones, reaches updateToolbarTitle.
     */
    protected void updateToolBar () {
        switch (iFrame) {

            case EMPTY:
            case NO_ACTIONS:
                return;
            case PHONE_DEFAULT:

                // On the phone the back button needs at least two back-stack entries; with a count
                // of 1 it is hidden.
                mContext.updateBtn(EToolbarElement.BTN_BACK,
                        mContext.getCountFragmentsInBackStack() > 1);
                mContext.inflateToolbar(EToolbarElement.PHONE_TOOLBAR, mResIdMenu);
                mContext.setToolbarOnMenuItemClickListener(EToolbarElement.PHONE_TOOLBAR, this);
                break;
            case TABLET_MENU:
            case TABLET_SEARCH:

                if (mIsHideMenuToolbar) {
                    mContext.hideViewElement(EToolbarElement.MENU_TOOLBAR);
                } else {
                    mContext.showViewElement(EToolbarElement.MENU_TOOLBAR);
                }

                // On tablet menus the threshold is zero, so a single back-stack entry already
                // shows the back button.
                mContext.updateBtn(EToolbarElement.BTN_BACK,
                        mContext.getCountFragmentsInBackStack() > 0);
                mContext.inflateToolbar(EToolbarElement.MENU_TOOLBAR, mResIdMenu);
                mContext.setToolbarOnMenuItemClickListener(EToolbarElement.MENU_TOOLBAR,this);
                break;
            case TABLET_CONTENT:

                // The content toolbar leaves the button states untouched.
                mContext.inflateToolbar(EToolbarElement.CONTENT_TOOLBAR, mResIdMenu);
                mContext.setToolbarOnMenuItemClickListener(EToolbarElement.CONTENT_TOOLBAR, this);
                break;
            case STB_DEFAULT:

                // The back and logout buttons are mutually exclusive; with a back stack of 1,
                // logout shows and back hides.
                boolean isShowBackBtn = mContext.getCountFragmentsInBackStack() > 1;
                mContext.updateBtn(EToolbarElement.BTN_BACK, isShowBackBtn);
                mContext.updateBtn(EToolbarElement.BTN_LOGOUT, !isShowBackBtn);
                mContext.updateBtn(EToolbarElement.BTN_TURN, mContext.playerIsRunning());
                mContext.inflateToolbar(EToolbarElement.STB_TOOLBAR, mResIdMenu);

                // Focus wiring is skipped while no target id is set.
                if (mViewIdFocusDownForBtnBack != NO_FOCUS) {
                    mContext.setIdViewFocusedDownBackBtn(
                            EToolbarElement.BTN_BACK,
                            mViewIdFocusDownForBtnBack);

                    if (mContext.playerIsRunning())
                        mContext.setIdViewFocusedDownBackBtn(
                                EToolbarElement.BTN_TURN,
                                mViewIdFocusDownForBtnBack);
                }
                break;
            default:
                break;
        }

        updateToolbarTitle();
    }

    /**
     * Maps the mode to a toolbar and sets the resource title, then the string title. Modes without
     * a mapping, such as TABLET_SEARCH, get no title at all.
     */
    protected void updateToolbarTitle() {
        if (mContext == null)
            return;

        if (NO_TITLE != mResIdTitle) {
            EToolbarElement toolbarElement = null;
            switch (iFrame) {
                case PHONE_DEFAULT:
                    toolbarElement = EToolbarElement.PHONE_TOOLBAR;
                    break;
                case TABLET_MENU:
                    toolbarElement = EToolbarElement.MENU_TOOLBAR;
                    break;
                case TABLET_CONTENT:
                    toolbarElement = EToolbarElement.CONTENT_TOOLBAR;
                    break;
                case STB_DEFAULT:
                    toolbarElement = EToolbarElement.STB_TOOLBAR;
                    break;
            }

            if (null != toolbarElement)
                mContext.setTitle(toolbarElement, mResIdTitle);
        }

        // The same mapping as above; running it second lets mResStringTitle override the resource
        // title.
        if (null != mResStringTitle) {
            EToolbarElement toolbarElement = null;
            switch (iFrame) {
                case PHONE_DEFAULT:
                    toolbarElement = EToolbarElement.PHONE_TOOLBAR;
                    break;
                case TABLET_MENU:
                    toolbarElement = EToolbarElement.MENU_TOOLBAR;
                    break;
                case TABLET_CONTENT:
                    toolbarElement = EToolbarElement.CONTENT_TOOLBAR;
                    break;
                case STB_DEFAULT:
                    toolbarElement = EToolbarElement.STB_TOOLBAR;
                    break;
            }

            if (null != toolbarElement)
                mContext.setTitle(toolbarElement, mResStringTitle);

        }
    }

    /**
     * Chooses the tablet or phone main toolbar according to the activity type and sets its content
     * description. It does nothing when the caster, the cast or the toolbar is null.
     */
    protected void updateToolbarContentDescription(String description) {
        Toolbar toolbar = null;
        // After onDetach mContext is null, so this test is false and the phone branch finds a null
        // caster.
        if (mContext instanceof BaseTabletActivity) {
            if (mContextCaster != null &&
                    mContextCaster.castTablet() != null &&
                    mContextCaster.castTablet().getMainToolbar() != null) {
                toolbar = mContextCaster.castTablet().getMainToolbar();
            }
        } else {
            if (mContextCaster != null &&
                    mContextCaster.castPhone() != null &&
                    mContextCaster.castPhone().getMainToolbar() != null) {
                toolbar = mContextCaster.castPhone().getMainToolbar();
            }
        }

        if (toolbar != null) {
            toolbar.setContentDescription(description);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports the click as not handled; subclasses override this to consume
        // items.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Looks up an item on the toolbar that belongs to the current mode. Any other mode, including
     * TABLET_SEARCH, EMPTY and NO_ACTIONS, yields null.
     */
    protected MenuItem getMenuItem(int menuItemId) {
        switch (iFrame) {
            case PHONE_DEFAULT:
                return mContext.getItemMenuFromToolbar(
                        EToolbarElement.PHONE_TOOLBAR, menuItemId);
            case TABLET_MENU:
                return mContext.getItemMenuFromToolbar(
                        EToolbarElement.MENU_TOOLBAR, menuItemId);
            case TABLET_CONTENT:
                return mContext.getItemMenuFromToolbar(
                        EToolbarElement.CONTENT_TOOLBAR, menuItemId);
            case STB_DEFAULT:
                return mContext.getItemMenuFromToolbar(
                        EToolbarElement.STB_TOOLBAR, menuItemId);
            default:
                return null;
        }
    }

    /**
     * Finds the optional loading and message views.
     *
     * @param view created view
     */
    protected void findOptionalViews(View view) {
        // A null view leaves the earlier references in place.
        if (view != null) {

            blockLoading = view.findViewById(R.id.blockLoading);
            blockProgress = view.findViewById(R.id.blockProgress);
            blockMessage = view.findViewById(tv.beenius.mobile.balticum.R.id.blockMessage);
            blockMessageTextView = view.findViewById(R.id.blockMessageTextView);
        }
    }

    /**
     * The null test covers only blockLoading, so layouts that have it are expected to contain the
     * progress and message views too.
     */
    protected void hideLoadingBlock() {
        if (blockLoading == null) {return;}

        blockLoading.setVisibility(View.GONE);
        blockProgress.setVisibility(View.GONE);
        blockMessage.setVisibility(View.GONE);

    }

    /**
     * Loading state: the container and spinner are visible and the message is hidden.
     */
    protected void showLoadingBlock() {
        if (blockLoading == null) {return;}

        blockLoading.setVisibility(View.VISIBLE);
        blockProgress.setVisibility(View.VISIBLE);
        blockMessage.setVisibility(View.GONE);

    }

    /**
     * Sets the text even when the blocks are missing, because setMessageText checks its own view.
     */
    protected void showMessageBlock(String message) {
        showMessageBlock();
        setMessageText(message);
    }

    /**
     * Message state: the container and message are visible and the spinner is hidden; all three
     * views must be present.
     */
    protected void showMessageBlock() {
        if (blockLoading == null || blockProgress == null || blockMessage == null) {return;}

        blockLoading.setVisibility(View.VISIBLE);
        blockProgress.setVisibility(View.GONE);
        blockMessage.setVisibility(View.VISIBLE);

    }

    protected void setMessageText(String message) {
        if (blockMessageTextView == null) {return;}

        blockMessageTextView.setText(message);

    }

    public boolean isBackLocked() {
        return mBackLocked;
    }

    public IFrame getIFrame() {
        // A null iFrame is reported as EMPTY to callers.
        return iFrame != null ? iFrame : IFrame.EMPTY;
    }

    protected void loadViewCurrentFocus() {
        if (mViewCurrentFocus != null) {
            mViewCurrentFocus.requestFocus();
        }
    }

    public void saveViewCurrentFocus() {
        // Needs an attached fragment, because mContext is null after onDetach.
        mViewCurrentFocus = mContext.getCurrentFocus();
    }

    /**
     * By default, restores the focus captured by saveViewCurrentFocus; subclasses extend this to
     * refresh their data.
     */
    public void onFragmentUpdateData() {
        loadViewCurrentFocus();
    }

    /**
     * The hooks from here to the end of the class are empty, for subclasses to override as needed.
     */
    public void onFragmentBack() {

    }

    public void onFragmentBackLocked() {

    }

    public void onFragmentHide() {

    }

    public void onFragmentResume() {

    }
}
