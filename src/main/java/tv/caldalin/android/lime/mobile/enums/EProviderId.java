/*
 * Names the one content provider id as a string.
 */
package tv.caldalin.android.lime.mobile.enums;

public enum EProviderId {
    MEGOGO("MEGOGO");

    String name;

    EProviderId (String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
