/*
 * Wraps a single code string.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Language of the requests, built from its code (e.g. "ru", or "system" for the device's own). The
 * code is sent as the lang parameter.
 */
public class Language {
    String externalId;
    String name;

    /**
     * Copies the code into both externalId and name, so getName returns the code itself; a null
     * code leaves both null.
     */
    public Language(String code) {
        this.externalId = code;
        this.name = code;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getName() {
        return name;
    }
}
