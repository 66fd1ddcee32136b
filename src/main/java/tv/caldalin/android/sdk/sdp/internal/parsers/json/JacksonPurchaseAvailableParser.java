/*
 * Builds one PurchaseAvailable from a JSON element node, returning null when the element is
 * missing or JSON null. Scalar fields use the inherited read helpers, the three time fields go
 * through readUnixTime, and the nested "content" object goes through readContent. getMainField
 * returns "list", the field name the JacksonListParser base is given.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListPurchaseAvailableParser;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.PurchaseContent;

public class JacksonPurchaseAvailableParser extends JacksonListParser<PurchaseAvailable> implements IListPurchaseAvailableParser {
    @Override
    protected PurchaseAvailable parseTree(JsonNode root) {
        if ((root != null) && (!root.isNull())) {
            PurchaseAvailable result = new PurchaseAvailable();
            result.setId(readLong(root, "id"));
            result.setPurchaseOfferId(readLong(root, "purchaseOfferId"));
            result.setType(readText(root, "type"));
            result.setServiceId(readLong(root, "serviceId"));
            result.setPrice(readInteger(root, "price"));
            result.setUsageDiscriminator(readText(root, "usageDiscriminator"));
            result.setUsageTime(readUnixTime(root, "usageTime"));
            result.setStartTime(readUnixTime(root, "startTime"));
            result.setEndTime(readUnixTime(root, "endTime"));
            result.setProfileId(readLong(root, "profileId"));
            result.setDuration(readInteger(root, "duration"));
            result.setEst(readBoolean(root, "est"));
            result.setContent(readContent(root, "content"));

            return result;
        } else {
            return null;
        }

    }

    @Override
    public String getMainField() {
        return "list";
    }

    /**
     * Returns null when the key is absent or holds JSON null. Otherwise all four fields are read
     * from the nested node, so a nested object that lacks some keys still gives a PurchaseContent,
     * with those fields set to whatever the helpers return. The id is read as text, while
     * providerId is read as a long.
     */
    private PurchaseContent readContent(JsonNode root, String name) {
        JsonNode node = root.get(name);
        if (node != null && (!node.isNull())) {
            PurchaseContent result = new PurchaseContent();
            result.setId(readText(node, "id"));
            result.setProviderId(readLong(node, "providerId"));
            result.setQuality(readText(node, "quality"));
            result.setProviderExternalId(readText(node, "providerExternalId"));
            return result;
        }
        return null;
    }
}
