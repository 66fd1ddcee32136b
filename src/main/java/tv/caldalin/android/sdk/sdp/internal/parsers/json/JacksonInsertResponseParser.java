/*
 * Reads a Long from the key "IDS" of the node it is given, and names "rows" as the main field for
 * the inherited single-object handling.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IInsertResponseParser;

public class JacksonInsertResponseParser extends JacksonSingleParser<Long> implements IInsertResponseParser {
    @Override
    protected Long parseTree(JsonNode node) {
        return readLong(node, "IDS");
    }

    @Override
    public String getMainField() {
        return "rows";
    }
}
