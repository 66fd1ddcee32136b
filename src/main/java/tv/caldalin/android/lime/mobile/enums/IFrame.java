/*
 * Names the frame layouts an activity can show: empty, no actions, phone, tablet and STB.
 */
package tv.caldalin.android.lime.mobile.enums;

public enum IFrame {
    EMPTY,
    NO_ACTIONS,
    PHONE_DEFAULT,
    TABLET_MENU,
    TABLET_CONTENT,
    TABLET_SEARCH,
    STB_DEFAULT
}
