/*
 * Writes a nullable String to a Parcel as an int flag followed by the value, so reading must use
 * readString at the same position.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.os.Parcel;

public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeString(Parcel out, String value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(value);
        }
    }

    /**
     * A flag other than 1 yields null, and no string is read.
     */
    public static String readString(Parcel in) {
        String value = null;
        if (in.readInt() == 1) {
            value = in.readString();
        }
        return value;
    }


}
