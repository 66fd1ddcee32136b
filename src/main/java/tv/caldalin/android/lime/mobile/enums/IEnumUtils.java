/*
 * Looks up enum constants by name without regard to case, returning either the constant, its
 * ordinal or its index in a given array. Every lookup throws IllegalArgumentException when no name
 * matches.
 */
package tv.caldalin.android.lime.mobile.enums;

public final class IEnumUtils {

    /**
     * Returns the first constant whose name matches, scanning in declaration order. A null name
     * matches nothing, so it throws too.
     */
    public static <T extends Enum<T>> T valueOfIgnoreCase(Class<T> enumClass, String itemCallback)
            throws IllegalArgumentException {

        for (T item : enumClass.getEnumConstants()) {
            if (item.name().equalsIgnoreCase(itemCallback))
                return item;
        }

        throw new IllegalArgumentException("There is no itemCallback with name '" + itemCallback
                + "' in Enum " + enumClass.getName());

    }

    /**
     * getEnumConstants follows declaration order, so the ordinal returned here equals that
     * constant's position in values().
     */
    public static <T extends Enum<T>> int positionOfIgnoreCase(Class<T> enumClass, String itemCallback) {

        Enum<T> value = valueOfIgnoreCase(enumClass, itemCallback);
        return value.ordinal();

    }

    /**
     * Returns an index into the given array, which can differ from the ordinal when the array is a
     * subset or reordered. The exception message names the array class, not the enum class.
     */
    public static int valueOfIgnoreCase(Enum[] enumArray, String itemCallback)
            throws IllegalArgumentException {

        for (int i = 0; i < enumArray.length; i++) {
            if (enumArray[i].name().equalsIgnoreCase(itemCallback))
                return i;
        }

        throw new IllegalArgumentException("There is no itemCallback with name '" + itemCallback
                + "' in Enum " + enumArray.getClass().getName());

    }

    public static int positionOfIgnoreCase(Enum[] enumArray, String itemCallback) {
        return valueOfIgnoreCase(enumArray, itemCallback);
    }

}
