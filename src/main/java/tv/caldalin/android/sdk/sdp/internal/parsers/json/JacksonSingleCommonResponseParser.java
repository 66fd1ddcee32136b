/*
 * Turns the value under "result" then "single" into a BasicResponse. The "status" key fills code,
 * "message" fills message, and a missing or JSON null value gives null instead of a response.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleCommonResponseParser;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public class JacksonSingleCommonResponseParser extends JacksonSingleParser<BasicResponse> implements ISingleCommonResponseParser {
    @Override
    protected BasicResponse parseTree(JsonNode root) {
        if ((root != null) && (!root.isNull())) {
            BasicResponse result = new BasicResponse();
            result.setCode(readInteger(root, "status"));
            result.setMessage(readText(root, "message"));
            return result;
        } else {
            return null;
        }
    }

    @Override
    public String getMainField() {
        return "single";
    }
}
