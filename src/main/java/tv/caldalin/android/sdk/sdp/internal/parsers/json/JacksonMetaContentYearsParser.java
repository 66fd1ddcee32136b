/*
 * Gives JacksonListParser two things for the years list: the per-element parsing and the field
 * name "list".
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IMetaContentYearsParser;

/**
 * Each element of "list" is a bare year (text or number), read as text.
 */
public class JacksonMetaContentYearsParser extends JacksonListParser<String> implements IMetaContentYearsParser {
    @Override
    protected String parseTree(JsonNode yearNode) {
        // A missing or JSON null element gives null. A number comes back as its text, so 2019
        // gives "2019".
        return yearNode == null || yearNode.isNull() ? null : yearNode.asText();
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
