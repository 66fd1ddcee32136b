/*
 * Gives each activity one toolbar manager, chosen from the application mode when the activity
 * object is constructed. It passes every element-keyed toolbar call to that manager, including
 * show and hide, titles, menus and listeners. On each onStart the manager is bound to the
 * activity's content root, and its main toolbar, if it has one, becomes the support action bar.
 * Element calls reach only the views the manager received in that step.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.EToolbarElement;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.IToolbarManager;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.ToolbarPhoneManager;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.ToolbarStbManager;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.ToolbarTabletManager;

public abstract class ABaseToolbarActivity extends ABaseBillingActivity{

    /**
     * Assigned once in the constructor and never reassigned, so one manager serves this activity
     * instance for its whole life.
     */
    private IToolbarManager<EToolbarElement> mToolbarManager;

    public ABaseToolbarActivity() {
        // The mode is read from the BaseApp singleton at construction time, so that singleton must
        // already exist, and a later mode change does not swap this instance's manager.
        mToolbarManager = getToolbarMode(BaseApp.getInstance().getAppMode());
    }

    /**
     * PHONE_MODE, TABLET_MODE and STB_MODE each map to their own manager class; any other mode
     * value yields null.
     */
    private static IToolbarManager<EToolbarElement> getToolbarMode(EAppMode appMode) {
        switch (appMode) {
            case PHONE_MODE:
                return new ToolbarPhoneManager();
            case TABLET_MODE:
                return new ToolbarTabletManager();
            case STB_MODE:
                return new ToolbarStbManager();
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, not only the first, so the manager is re-bound to the current
        // content root each time the activity becomes visible again.
        initToolbars();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The manager searches its toolbars under android.R.id.content. The support action bar is set
     * only when a main toolbar was found, and its home-as-up arrow and built-in title are turned
     * off so only the toolbar's own views show.
     */
    private void initToolbars() {

        //init toolbars
        mToolbarManager.initToolbars(findViewById(android.R.id.content), this);

        //init action bar
        Toolbar mainToolbar = mToolbarManager.getMainToolbar();
        if(mainToolbar != null){
            setSupportActionBar(mainToolbar);
            // getSupportActionBar can still return null, so both display flags are set only behind
            // this check.
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }

    }

    public void inflateToolbar(EToolbarElement EToolbar, int ResIdMenu){
        mToolbarManager.inflateToolbar(EToolbar, ResIdMenu);
    }

    protected void setOnClickListenerForElement(EToolbarElement idBtnView, View.OnClickListener listener) {
        mToolbarManager.setOnClickListenerForElement(idBtnView, listener);
    }

    /**
     * The flag picks show or hide; for example, updateBtn(element, false) behaves like
     * hideViewElement(element).
     */
    public void updateBtn(EToolbarElement idBtnView, boolean isVisible) {
        if (isVisible) {
            mToolbarManager.showViewElement(idBtnView);
        } else {
            mToolbarManager.hideViewElement(idBtnView);
        }
    }

    public void showViewElement(EToolbarElement indBtnView) {
        mToolbarManager.showViewElement(indBtnView);
    }

    public void hideViewElement(EToolbarElement idBtnView) {
        mToolbarManager.hideViewElement(idBtnView);
    }

    public MenuItem getItemMenuFromToolbar(EToolbarElement indBtnView, int ResIdItemMenu){
       return mToolbarManager.getItemMenuFromToolbar(indBtnView, ResIdItemMenu);
    }

    public void setToolbarOnMenuItemClickListener(EToolbarElement indBtnView, Toolbar.OnMenuItemClickListener listener){
        mToolbarManager.setToolbarOnMenuItemClickListener(indBtnView, listener);
    }

    public void setTitle(EToolbarElement indBtnView, int titleResId) {
        mToolbarManager.setTitle(indBtnView, titleResId);
    }

    public void setTitle(EToolbarElement indBtnView, String title) {
        mToolbarManager.setTitle(indBtnView, title);
    }

    public void setExpandedText(EToolbarElement indBtnView, CharSequence text){
        mToolbarManager.setExpandedText(indBtnView, text);
    }

    /**
     * Forwards to the manager's setIdViewFocusedFromBackBtn with the same two arguments, despite
     * the different method name.
     */
    public void setIdViewFocusedDownBackBtn(EToolbarElement indBtnView, int idViewFocusedFromBackBtn){
        mToolbarManager.setIdViewFocusedFromBackBtn(indBtnView, idViewFocusedFromBackBtn);
    }

    public View getViewElement(EToolbarElement indBtnView){
        return  mToolbarManager.getViewElement(indBtnView);
    }

    public Toolbar getMainToolbar(){
        return mToolbarManager.getMainToolbar();
    }

}
