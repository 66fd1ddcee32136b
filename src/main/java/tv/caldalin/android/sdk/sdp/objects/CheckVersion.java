/*
 * Parses a minimum version string into major, minor and patch numbers and compares other version
 * strings against it component by component; the blocked flag is stored alongside unchanged.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Минимальная поддерживаемая версия в формате major.minor.patch и признак блокировки.
 */
public class CheckVersion {
    public String minimumSupportedVersion;
    public boolean blocked;
    public int major;
    public int minor;
    public int patch;

    public CheckVersion(String minimumSupportedVersion, boolean blocked) {
        this.minimumSupportedVersion = minimumSupportedVersion;
        this.blocked = blocked;
        // Needs at least three dot-separated numeric parts: fewer throw
        // ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException, and parts
        // after the third are ignored.
        String[] minimumParts = minimumSupportedVersion.split("\\.");
        major = Integer.parseInt(minimumParts[0]);
        minor = Integer.parseInt(minimumParts[1]);
        patch = Integer.parseInt(minimumParts[2]);
    }

    /**
     * The sign is from the minimum's side: above zero means other is older than the minimum.
     * Example: minimum 2.3.0 against "2.4.1-beta" strips to 2.4.1 and returns -1.
     */
    public int compareTo(String other) {
        // Суффикс после "-" отбрасывается
        String[] suffixParts = other.split("-");
        if(suffixParts.length > 1) {
            other = suffixParts[0];
        }
        String[] versionParts = other.split("\\.");
        int vMajor = Integer.parseInt(versionParts[0]);
        int vMinor = Integer.parseInt(versionParts[1]);
        int vPatch = Integer.parseInt(versionParts[2]);
        return compareTo(vMajor, vMinor, vPatch);
    }

    /**
     * Major decides first, minor only on equal majors, patch only when both match; all three equal
     * returns 0.
     */
    public int compareTo(int compareMajor, int compareMinor, int comparePatch) {
        if (major < compareMajor) {
            return -1;
        } else if (major > compareMajor) {
            return 1;
        } else if (minor < compareMinor) {
            return -1;
        } else if (minor > compareMinor) {
            return 1;
        } else if (patch < comparePatch) {
            return -1;
        } else {
            return patch > comparePatch ? 1 : 0;
        }
    }
}
