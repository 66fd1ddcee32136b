/*
 * Hashes a string with MD5 through the platform MessageDigest and writes the 16-byte digest as hex
 * text.
 */
package tv.caldalin.android.sdk.internal.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Indexed by a nibble value from 0 to 15.
     */
    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 bytes of rawData, as 32 lower-case hex digits. A null rawData throws
     * NullPointerException.
     */
    public static String calculateMD5(String rawData) throws NoSuchAlgorithmException {
        // A new digest on each call; NoSuchAlgorithmException is passed on to the caller.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest(rawData.getBytes(StandardCharsets.UTF_8));
        char[] out = new char[hash.length * 2];
        for (int i = 0; i < hash.length; i++) {
            // Masking after the shift undoes sign extension of the signed byte: 0xA7 (-89) shifts
            // to -6, masks to 10 and gives 'a', and its low nibble 7 gives '7'.
            out[2 * i] = DIGITS_LOWER[(hash[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS_LOWER[hash[i] & 0x0F];
        }
        return new String(out);
    }
}
