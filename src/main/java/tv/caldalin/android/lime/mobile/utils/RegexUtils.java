/*
 * Wraps Android's WEB_URL pattern in a whole-string test that answers false for null instead of
 * throwing.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.util.Patterns;

public class RegexUtils {

    private RegexUtils() {
    }

    /** True when the whole text is a web address. */
    public static boolean isMatchUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
