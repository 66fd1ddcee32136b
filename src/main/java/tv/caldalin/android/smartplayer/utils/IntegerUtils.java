/*
 * Unboxes a list of Integer into a new int array in iteration order; a null element throws
 * NullPointerException when it is unboxed.
 */
package tv.caldalin.android.smartplayer.utils;

import java.util.Iterator;
import java.util.List;

public class IntegerUtils
{
    public static int[] convertIntegers(List<Integer> integers)
    {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = iterator.next();
        }
        return ret;
    }
}
