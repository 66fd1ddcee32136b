/*
 * Lists the app's layout modes, each with a string resource for its label; STB_MODE uses the empty
 * label.
 */
package tv.caldalin.android.lime.mobile.enums;

import tv.caldalin.android.lime.mobile.R;

public enum EAppMode {

    /**
     * Телефонный режим.
     */
    PHONE_MODE(R.string.settings_app_mode_phone),

    /**
     * Планшетный режим.
     */
    TABLET_MODE(R.string.settings_app_mode_tablet),

    STB_MODE(R.string.empty_str);

    private int mStrResId;

    EAppMode(int strResId) {
        mStrResId = strResId;
    }

    public int getStrResId() {
        return mStrResId;
    }

    /**
     * Returns a new array that holds only PHONE_MODE and TABLET_MODE, in that order, and leaves
     * out STB_MODE.
     */
    public static EAppMode[] valuesByPhoneAndTablet() {
        return new EAppMode[]{PHONE_MODE, TABLET_MODE};
    }
}
