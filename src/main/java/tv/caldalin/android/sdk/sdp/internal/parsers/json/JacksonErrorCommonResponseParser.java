/*
 * Reads a response's "error" object into a BasicResponse holding its code, its message and an
 * optional string map built from the "additional" object.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.internal.parsers.IErrorCommonResponseParser;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public class JacksonErrorCommonResponseParser extends JacksonSingleErrorParser<BasicResponse> implements IErrorCommonResponseParser {
    @Override
    protected BasicResponse parseTree(JsonNode tree) {
        if (tree == null || tree.isNull())
            return null;

        Map<String, String> additional = null;
        BasicResponse response = new BasicResponse();
        response.setCode(readInteger(tree, "code"));
        response.setMessage(readText(tree, "message"));
        JsonNode additionalNode = tree.get("additional");
        // additional stays null when the key is absent. A JSON null there yields an empty map,
        // because fields() on a non-object iterates nothing. Each value is flattened with asText,
        // so nested objects or arrays become empty strings.
        if (additionalNode != null) {
            additional = new HashMap<>();
            Iterator<Map.Entry<String, JsonNode>> iterator = additionalNode.fields();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonNode> entry = iterator.next();
                additional.put(entry.getKey(), entry.getValue().asText());
            }
        }
        response.setAdditional(additional);
        return response;
    }
    @Override
    public String getMainField() {
        return "error";
    }
}
