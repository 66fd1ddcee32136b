/*
 * Builds a display name for this device from the Build maker and model strings.
 */
package tv.caldalin.android.sdk.internal.utils;

import android.os.Build;

public class DeviceUtils {

    /**
     * Name of this device for the SDP ("terminalName"): the maker and the model, e.g.
     * "Samsung SM-G950F", without the maker twice when the model already starts with it. Never
     * null.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER.trim() : "";
        String model = Build.MODEL != null ? Build.MODEL.trim() : "";
        String name;
        // The prefix test ignores case: maker "abc" with model "ABC 1" keeps only the model. An
        // empty maker also keeps the model alone.
        if (manufacturer.isEmpty() || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            name = model;
        } else {
            name = manufacturer + " " + model;
        }
        if (name.isEmpty()) {
            // When both maker and model are blank, a fixed fallback name is returned.
            return "Android";
        }
        // Only the first character is upper-cased; the rest stays as given.
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
