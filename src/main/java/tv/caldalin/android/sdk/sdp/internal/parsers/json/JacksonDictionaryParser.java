/*
 * Builds Dictionary objects from the elements of the "list" array in a response's result object.
 * Scalar fields are read directly, and the two nested arrays go through private helpers.
 * JacksonListParser drives the stream and hands each element to parseTree, and any null returned
 * here is left out of the list.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.caldalin.android.sdk.sdp.internal.parsers.IDictionaryParser;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;

public class JacksonDictionaryParser extends JacksonListParser<Dictionary> implements IDictionaryParser {
    @Override
    protected Dictionary parseTree(JsonNode dictionaryNode) {
        if (dictionaryNode == null || dictionaryNode.isNull())
            return null;

        Dictionary dictionary = new Dictionary();
        dictionary.setId(readLong(dictionaryNode, "id"));
        dictionary.setName(readText(dictionaryNode, "name"));
        dictionary.setDescription(readText(dictionaryNode, "description"));
        dictionary.setExternalId(readText(dictionaryNode, "externalId"));
        dictionary.setSortOrder(readInteger(dictionaryNode, "sortOrder"));
        dictionary.setVersion(readLong(dictionaryNode, "version"));
        dictionary.setAccessLevelId(readInteger(dictionaryNode, "accessLevelId"));
        Integer drmTokenNeeded = readInteger(dictionaryNode, "drmTokenNeeded");
        // A null from readInteger counts as needed, as does 1, and any other number sets false:
        // absent or null gives true, 1 gives true, 0 or 2 gives false.
        dictionary.setDrmTokenNeeded(drmTokenNeeded == null || drmTokenNeeded.intValue() == 1);
        dictionary.setDrmAdditionalParams(readDrmAdditionalParams(dictionaryNode, "drmAdditionalParams"));
        dictionary.setDrmLicenseServers(readLicenseServers(dictionaryNode, "drmLicenseServers"));
        return dictionary;
    }

    /**
     * Returns an empty list, never null, when the field is absent, JSON null or not an array, so
     * the setter always receives a list.
     */
    private static List<DrmAdditionalParam> readDrmAdditionalParams(JsonNode node, String fieldName) {
        List<DrmAdditionalParam> list = new ArrayList<>();
        JsonNode arrayNode = node.get(fieldName);
        if (arrayNode == null || arrayNode.isNull() || !arrayNode.isArray()) {
            return list;
        }

        for (Iterator<JsonNode> it = arrayNode.iterator(); it.hasNext();) {
            JsonNode value = it.next();
            String paramName = readText(value, "paramName");
            String paramValue = readText(value, "paramValue");
            String httpMethod = readText(value, "httpMethod");
            // An empty or missing httpMethod falls back to GET, while paramName and paramValue are
            // passed through as readText returns them.
            if (httpMethod == null || httpMethod.isEmpty()) {
                httpMethod = "GET";
            }
            list.add(new DrmAdditionalParam(paramName, paramValue, httpMethod));
        }
        return list;
    }

    /**
     * Collects the url of each array element in order, so an element without url still adds
     * whatever readText gives for it. Like the helper above, it returns an empty list for an
     * absent, null or non-array field.
     */
    private static List<String> readLicenseServers(JsonNode node, String fieldName) {
        List<String> list = new ArrayList<>();

        JsonNode arrayNode = node.get(fieldName);
        if (arrayNode == null || arrayNode.isNull() || !arrayNode.isArray()) {
            return list;
        }

        for (Iterator<JsonNode> it = arrayNode.iterator(); it.hasNext(); ) {
            JsonNode value = it.next();
            list.add(readText(value, "url"));
        }

        return list;
    }

    @Override
    public String getMainField() {
        return "list";
    }

}
