/*
 * Reads the value under "result" then "single" as a Long by passing the whole node to the
 * single-argument readLong.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleLongParser;

public class JacksonSingleLongParser extends JacksonSingleParser<Long> implements ISingleLongParser {
    @Override
    protected Long parseTree(JsonNode root) {
        return readLong(root);
    }

    @Override
    public String getMainField() {
        return "single";
    }
}
