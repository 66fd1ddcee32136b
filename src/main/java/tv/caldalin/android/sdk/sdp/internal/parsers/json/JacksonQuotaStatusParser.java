/*
 * Parses a "result" response whose value is either a quota status or a plain status and message
 * reply. parseTree looks for a "quotaStatus" key inside the element. If the key is present, its
 * node becomes a QuotaStatus; otherwise the element itself is read as a BasicResponse. The return
 * type is Object, so callers must test which of the two types came back. A missing or JSON null
 * element gives null.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IQuotaStatusParser;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus;

public class JacksonQuotaStatusParser extends JacksonOneElementParser<Object> implements IQuotaStatusParser {
    @Override
    protected Object parseTree(JsonNode root) {
        if ( (root != null) && (!root.isNull()) ) {
            JsonNode quotaStatus = root.get("quotaStatus");
            if (quotaStatus != null) {
                return parseQuotaStatus(quotaStatus);
            } else {
                return parseOk(root);
            }
        }
        return null;
    }

    @Override
    public String getMainField() {
        return "result";
    }

    /**
     * Reads "status" into code and "message" into message from the same node that parseTree
     * received, not from a nested object.
     */
    public Object parseOk(JsonNode root) {
        BasicResponse basicResponse = new BasicResponse();
        basicResponse.setCode(readInteger(root, "status"));
        basicResponse.setMessage(readText(root, "message"));
        return basicResponse;
    }

    public QuotaStatus parseQuotaStatus(JsonNode root) {
        QuotaStatus quotaStatus = new QuotaStatus();
        // quotaEnabled is read as an integer, while quotaUnlimited is a boolean. The device type
        // list goes through readNames.
        quotaStatus.setServiceId(readInteger(root, "serviceId"));
        quotaStatus.setQuotaEnabled(readInteger(root, "quotaEnabled"));
        quotaStatus.setQuotaLimit(readLong(root, "quotaLimit"));
        quotaStatus.setQuotaUsed(readLong(root, "quotaUsed"));
        quotaStatus.setQuotaUnlimited(readBoolean(root, "quotaUnlimited"));
        quotaStatus.setUnsupportedDeviceTypes(readNames(root, "unsupportedDeviceTypes"));
        return quotaStatus;
    }
}
