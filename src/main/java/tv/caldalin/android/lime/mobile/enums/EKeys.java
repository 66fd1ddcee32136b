/*
 * Arrow-key codes whose values equal Android KeyEvent's D-pad up, down, left and right codes.
 */
package tv.caldalin.android.lime.mobile.enums;

public interface EKeys {

    int UP = 19;
    int DOWN = 20;
    int LEFT = 21;
    int RIGHT = 22;

}
