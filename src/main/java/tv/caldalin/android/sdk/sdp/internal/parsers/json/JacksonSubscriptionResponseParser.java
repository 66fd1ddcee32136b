/*
 * Maps the value under "result" then "single" onto a SubscriptionResponse. Status and message are
 * read as scalars, and the "dependent" and "exclusive" keys are each read as ids through readIds.
 * A missing or JSON null value yields null instead of a response.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.ISubscriptionResponseParser;
import tv.caldalin.android.sdk.sdp.objects.SubscriptionResponse;

public class JacksonSubscriptionResponseParser extends JacksonSingleParser<SubscriptionResponse> implements
        ISubscriptionResponseParser {
    @Override
    protected SubscriptionResponse parseTree(JsonNode root) {
        if ((root != null) && (!root.isNull())) {
            SubscriptionResponse result = new SubscriptionResponse();
            result.setStatus(readInteger(root, "status"));
            result.setMessage(readText(root, "message"));
            result.setDependent(readIds(root, "dependent"));
            result.setExclusive(readIds(root, "exclusive"));
            return result;
        }
        return null;
    }

    @Override
    public String getMainField() {
        return "single";
    }
}
