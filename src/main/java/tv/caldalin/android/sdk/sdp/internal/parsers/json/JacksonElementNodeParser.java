/*
 * Base for parsers that take one named child out of a JSON node and pass it to a subclass's
 * parseElement. A missing or JSON-null child returns null without calling the subclass.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

public abstract class JacksonElementNodeParser<T> extends JacksonBasicParser implements IElementNodeParser<T> {
    @Override
    public T parse(JsonNode node, String field) {
        JsonNode elementNode = node.get(field);
        if (elementNode == null || elementNode.isNull())
            return null;

        return parseElement(elementNode);
    }

    protected abstract T parseElement(JsonNode elementNode);
}
