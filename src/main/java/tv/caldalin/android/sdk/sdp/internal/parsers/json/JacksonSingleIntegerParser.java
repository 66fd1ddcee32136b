/*
 * Reads the value under "result" then "single" as an Integer by passing the whole node to the
 * single-argument readInteger.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleIntegerParser;

public class JacksonSingleIntegerParser extends JacksonSingleParser<Integer> implements ISingleIntegerParser {
    @Override
    protected Integer parseTree(JsonNode root) {
        return readInteger(root);
    }

    @Override
    public String getMainField() {
        return "single";
    }
}
