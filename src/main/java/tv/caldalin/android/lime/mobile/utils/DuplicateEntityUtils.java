/*
 * Returns a new list and leaves the input unchanged; the same item objects are added again, not
 * copies.
 */
package tv.caldalin.android.lime.mobile.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds long lists out of short ones, for checking how screens cope with many items.
 */
public class DuplicateEntityUtils {

    private DuplicateEntityUtils() {
    }

    /** Repeats the items in order until the result holds count entries; an empty list stays empty. */
    public static <T> List<T> duplicateList(List<T> items, int count) {
        // A negative count makes the ArrayList constructor throw IllegalArgumentException.
        List<T> result = new ArrayList<>(count);
        if (items == null || items.isEmpty()) {
            return result;
        }
        for (int i = 0; i < count; i++) {
            // Cycles by i modulo the size: three items a, b, c with count 7 give a, b, c, a, b, c,
            // a; count 2 gives a, b.
            result.add(items.get(i % items.size()));
        }
        return result;
    }
}
