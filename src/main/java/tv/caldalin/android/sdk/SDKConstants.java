/*
 * Holds the UTF-8 charset name as a shared string constant.
 */
package tv.caldalin.android.sdk;

public class SDKConstants {
    public static final String UTF_8 = "UTF-8";
}
