/*
 * Reads the "list" array of a response's result as Long values, converting each element with
 * readLong directly rather than by a field lookup.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListLongParser;

public class JacksonListLongParser extends JacksonListParser<Long> implements IListLongParser {
    @Override
    protected Long parseTree(JsonNode longNode) {
        return readLong(longNode);
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
