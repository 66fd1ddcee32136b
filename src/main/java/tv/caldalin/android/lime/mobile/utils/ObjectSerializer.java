package tv.caldalin.android.lime.mobile.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ObjectSerializer serializes objects into a single string using standard Java
 * serialization semantics, with each byte encoded as two letters 'a'..'p'.
 */
public class ObjectSerializer {
    /**
     * Serializes an <code>Object</code> to the Java Object serialized version.
     * The resulting object will be converted into a byte array, and then encoded into a String object.
     *
     * @return serialized String
     */
    public static String serialize(Serializable obj) throws IOException {
        // Null gives an empty string, which deserialize maps back to null.
        if (obj == null) return "";
        try {
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(obj);
            objStream.close();
            return encodeBytes(serialObj.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Deserializes a single <code>Object</code> that corresponds to the java Object serialization format.
     * This object will be generated from a byte array representation that is contained in the String parameter.
     *
     * @param str the String representation of the Object
     * @return deserialized Object
     */
    public static Object deserialize(String str) throws IOException {
        // An empty or null string gives null without decoding.
        if (str == null || str.length() == 0) return null;
        try {
            ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
            ObjectInputStream objStream = new ObjectInputStream(serialObj);
            return objStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encode/decode functions represent byte[] as a String of letters 'a'..'p' (one per nibble) and reverse
     */
    public static String encodeBytes(byte[] bytes) {
        StringBuilder strBuf = new StringBuilder();
        for (byte aByte : bytes) {
            // The high nibble comes first; a byte of 0x3C becomes "dm" (3 gives 'd', 12 gives
            // 'm').
            strBuf.append((char) (((aByte >> 4) & 0xF) + ((int) 'a')));
            strBuf.append((char) (((aByte) & 0xF) + ((int) 'a')));
        }
        return strBuf.toString();
    }

    public static byte[] decodeBytes(String str) {
        // An odd-length string makes the final charAt(i + 1) throw
        // StringIndexOutOfBoundsException.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {
            char c = str.charAt(i);
            bytes[i / 2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i + 1);
            // The low nibble is added to the shifted high nibble, and the cast back to byte
            // restores values at or above 0x80.
            bytes[i / 2] += (c - 'a');
        }
        return bytes;
    }
}
