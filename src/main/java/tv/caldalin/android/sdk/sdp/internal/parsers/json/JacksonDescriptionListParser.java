/*
 * Turns one JSON object read from the "list" field into a one-entry map from its "id" to its
 * "description". A missing id gives a null key, which HashMap accepts.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.internal.parsers.IDescriptionParser;

public class JacksonDescriptionListParser extends JacksonMapParser<Long, String> implements
        IDescriptionParser {
    @Override
    protected Map<Long, String> parseTree(JsonNode node) {
        if (node == null || node.isNull())
            return null;

        Map<Long, String> map = new HashMap<Long, String>();
        map.put(readLong(node, "id"), readText(node, "description"));
        return map;
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
