/*
 * Tags the toolbar managers switch on to pick which view a call affects.
 */
package tv.caldalin.android.lime.mobile.ui.base.utils.toolbar;

public enum EToolbarElement {
    BTN_NAVIGATION,
    BTN_BACK,
    TITLE,
    SEARCH_EDIT_TEXT,
    EXPANDED_MENU,
    PHONE_TOOLBAR,
    MENU_TOOLBAR,
    CONTENT_TOOLBAR,
    STB_TOOLBAR,
    BTN_TURN,
    BTN_LOGOUT
}
