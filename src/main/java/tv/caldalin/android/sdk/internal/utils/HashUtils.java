/*
 * Hashes a request parameter value by putting the class-wide salt in front of the value
 * upper-cased with the root locale, so the same input hashes the same way whatever the device
 * locale is; value must be non-null.
 */
package tv.caldalin.android.sdk.internal.utils;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class HashUtils {

    private static String salt = "SALT_PLACEHOLDER";

    public static String generateHash(String value) throws NoSuchAlgorithmException {
        // Generating Hash: MD5(Salt + Request Parameter Value)
        return MD5.calculateMD5(salt + value.toUpperCase(Locale.ROOT));
    }
}
