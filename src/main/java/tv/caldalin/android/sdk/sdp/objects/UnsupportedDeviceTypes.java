/*
 * Turns device type codes from the SDP into display names, using a fixed table of code and title
 * pairs.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Device types that the SDP names in "unsupportedDeviceTypes" (e.g. of a recording), with the
 * names shown to the user.
 */
public enum UnsupportedDeviceTypes {
    STB("STB", "Set-top box"),
    OTTSTB("OTTSTB", "OTT set-top box"),
    SMARTTV("SMARTTV", "Smart TV"),
    ANDROIDTV("ANDROIDTV", "Android TV"),
    ANDROID("ANDROID", "Android"),
    IPAD("IPAD", "iPad");

    private final String code;
    private final String title;

    UnsupportedDeviceTypes(String code, String title) {
        this.code = code;
        this.title = title;
    }

    /**
     * Maps each device type code to its name, in the given order; a code not listed here is kept
     * as it is. Duplicates are dropped.
     */
    public static List<String> getMappedUnsupportedDeviceTypes(List<String> codes) {
        // Always returns a new list, which is empty for null input, so callers never get null
        // back.
        List<String> names = new ArrayList<>();
        if (codes == null) {
            return names;
        }
        for (String code : codes) {
            // Starts from the raw code so an unknown code is still shown. For example, ["stb",
            // "XBOX", "STB"] gives ["Set-top box", "XBOX"].
            String name = code;
            for (UnsupportedDeviceTypes type : values()) {
                if (type.code.equalsIgnoreCase(code)) {
                    name = type.title;
                    break;
                }
            }
            // A null entry in codes stays null, because equalsIgnoreCase(null) is false, and it is
            // skipped here. The contains check removes repeats by mapped name and keeps first-seen
            // order.
            if (name != null && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
