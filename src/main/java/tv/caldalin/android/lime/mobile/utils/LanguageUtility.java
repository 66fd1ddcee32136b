/*
 * Compares the running platform's Build.VERSION.SDK_INT with a given level; isAtLeastVersion(21)
 * on API 23 returns true.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.os.Build;

public class LanguageUtility {

    private LanguageUtility() {
    }

    /** True when the device runs the given API level or a later one. */
    public static boolean isAtLeastVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
