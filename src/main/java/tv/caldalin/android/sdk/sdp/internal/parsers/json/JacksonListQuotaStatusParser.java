/*
 * Turns each element of the "list" array in a response's result into a QuotaStatus holding the
 * service id, quota enabled value, limit, used amount and unlimited flag. JacksonListParser drives
 * the stream and drops null results.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListQuotaStatusParser;
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus;

public class JacksonListQuotaStatusParser extends JacksonListParser<QuotaStatus> implements IListQuotaStatusParser {

    @Override
    protected QuotaStatus parseTree(JsonNode serviceNode) {
        if (serviceNode == null || serviceNode.isNull())
            return null;

        QuotaStatus quotaStatus = new QuotaStatus();
        quotaStatus.setServiceId(readInteger(serviceNode,"serviceId"));
        // quotaEnabled is kept as an Integer rather than turned into a boolean.
        quotaStatus.setQuotaEnabled(readInteger(serviceNode, "quotaEnabled"));
        quotaStatus.setQuotaLimit(readLong(serviceNode,"quotaLimit"));
        quotaStatus.setQuotaUsed(readLong(serviceNode, "quotaUsed"));
        quotaStatus.setQuotaUnlimited(readBoolean(serviceNode,"quotaUnlimited"));
        return quotaStatus;
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
