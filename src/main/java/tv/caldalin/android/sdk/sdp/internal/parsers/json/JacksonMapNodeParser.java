/*
 * Collects one map from the array stored under a named field. Each non-null element goes to the
 * subclass's parseElement, and its entries are merged into a single HashMap.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.internal.parsers.IMapNodeParser;

public abstract class JacksonMapNodeParser<K,V> extends JacksonBasicParser implements IMapNodeParser<K,V> {
    /**
     * A missing or JSON-null field returns null, while a present field that is not an array gives
     * an empty map. On duplicate keys the later element's value wins, because putAll overwrites
     * earlier entries.
     */
    public Map<K,V> parse(JsonNode doc, String mainField) {
        JsonNode node = doc.get(mainField);
        if (node == null || node.isNull())
            return null;

        Map<K,V> map = new HashMap<K,V>();
        if (node.isArray()) {
            for (JsonNode childNode : node) {
                if (childNode == null || childNode.isNull())
                    continue;
                map.putAll(parseElement(childNode));
            }
        }

        return map;
    }

    protected abstract Map<K,V> parseElement(JsonNode node);
}
