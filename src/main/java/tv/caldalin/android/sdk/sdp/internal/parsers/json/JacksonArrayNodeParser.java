package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public abstract class JacksonArrayNodeParser<T> extends JacksonBasicParser implements IArrayNodeParser<T> {
    /**
     * Parses the child node with the given name. An array yields one element per non-null item,
     * any other value yields a single element.
     *
     * @param node     parent node
     * @param nodeName name of the child node to parse
     * @return parsed elements, or null if the child node is missing or null
     */
    @Override
    public List<T> parse(JsonNode node, String nodeName) {
        JsonNode arrayNode = node.get(nodeName);
        List<T> objelements = new ArrayList<T>();

        // A missing or JSON null child yields null rather than an empty list, so callers must
        // check for null.
        if (arrayNode == null || arrayNode.isNull()) {
            return null;
        }
        if (arrayNode.isArray()) {
            T element;
            for (JsonNode n : arrayNode) {
                // Null items inside the array are dropped, so the result can be shorter than the
                // JSON array.
                if (n != null && !n.isNull()) {
                    element = parseElement(n);
                    objelements.add(element);
                }
            }
        } else {
            // A bare object or scalar is handled as a one-item array.
            T element = parseElement(arrayNode);
            objelements.add(element);
        }

        return objelements;
    }

    /**
     * Implement this method to parse single element from array.
     * This method will be called for each element.
     *
     * @param node element node
     * @return parsed element
     */
    protected abstract T parseElement(JsonNode node);
}
