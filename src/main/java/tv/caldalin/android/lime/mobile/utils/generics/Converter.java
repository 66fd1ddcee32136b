/*
 * Builds a HashMap from a list through a caller-supplied key extractor; the map has no defined
 * order, and a null list throws when iterated.
 */
package tv.caldalin.android.lime.mobile.utils.generics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns lists into maps keyed by a value taken from each item.
 */
public class Converter {

    public interface ListToMapConverter<K, V> {
        K getKey(V item);
    }

    private Converter() {
    }

    /** A later item with the same key replaces an earlier one. */
    public static <K, V> Map<K, V> listAsMap(List<V> items, ListToMapConverter<K, V> converter) {
        Map<K, V> map = new HashMap<>();
        for (V item : items) {
            // Null keys are allowed, since HashMap accepts one.
            map.put(converter.getKey(item), item);
        }
        return map;
    }
}
