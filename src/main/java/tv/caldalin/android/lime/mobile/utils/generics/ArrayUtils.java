/*
 * Converts id collections to comma-joined strings and back. Parsing lives in
 * listFromStringSeparatedByComma; the long[] variant reuses it and unboxes the values, so both
 * follow the same trimming and empty-part rules.
 */
package tv.caldalin.android.lime.mobile.utils.generics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Comma-separated id lists as the database stores them ("3,7,12"), and small array helpers.
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /** Joins the items with commas; null or empty gives "". */
    public static String listToStringSeparatedByComma(Collection<?> items) {
        if (items == null) {
            return "";
        }
        // Each item is written with its toString and no spaces, so an empty collection also gives
        // an empty string.
        return TextUtils.join(",", items);
    }

    /**
     * Same format for primitives: {3, 7, 12} gives "3,7,12", and an empty array gives an empty
     * string.
     */
    public static String listToStringSeparatedByComma(long[] items) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** Splits "3,7,12" into ids; null or empty gives an empty list. */
    public static List<Long> listFromStringSeparatedByComma(String text) {
        List<Long> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        // split drops trailing empty parts and the trim skips blank ones, so " 3, ,7," parses to 3
        // and 7.
        for (String part : text.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                // A part that is not a whole number, such as "a", throws NumberFormatException.
                result.add(Long.valueOf(trimmed));
            }
        }
        return result;
    }

    public static long[] arrayFromStringSeparatedByComma(String text) {
        List<Long> list = listFromStringSeparatedByComma(text);
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static <T> ArrayList<T> arrayList(T[] items) {
        // Copies into a new modifiable list, unlike the fixed-size view that Arrays.asList gives.
        return new ArrayList<>(Arrays.asList(items));
    }
}
