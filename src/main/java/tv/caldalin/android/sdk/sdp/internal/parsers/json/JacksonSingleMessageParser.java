/*
 * Maps the value under "result" then "single" onto a Message, or gives null for a missing or JSON
 * null value.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleMessageParser;
import tv.caldalin.android.sdk.sdp.objects.Message;

public class JacksonSingleMessageParser extends JacksonSingleParser<Message> implements ISingleMessageParser {
    @Override
    protected Message parseTree(JsonNode root) {
        if ((root != null) && (!root.isNull())) {
            Message result = new Message();
            result.setId(readInteger(root, "id"));
            result.setName(readText(root, "name"));
            result.setStatus(readInteger(root, "status"));
            // A missing status is replaced with 1, so a message without a "status" key, such as
            // {"id":5}, ends with status 1.
            if (result.getStatus() == null) {
                result.setStatus(1);
            }
            result.setLogo(readText(root, "logo"));
            result.setText(readText(root, "text"));
            // These dates are read as plain longs, not through readUnixTime as several other
            // parsers here do.
            result.setStartDate(readLong(root, "startDate"));
            result.setEndDate(readLong(root, "endDate"));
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
