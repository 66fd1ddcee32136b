/*
 * Maps one list element onto a PurchaseOffer, returning null for a missing or JSON null element.
 * Scalar fields come from the element itself. The two nested objects, "content" and
 * "contentParent", are each turned into their own info object by a private helper. getMainField
 * returns "list", the field name given to the JacksonListParser base.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListPurchaseOfferParser;
import tv.caldalin.android.sdk.sdp.objects.ContentParentInfo;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOfferContentInfo;

public class JacksonPurchaseOfferParser extends JacksonListParser<PurchaseOffer> implements IListPurchaseOfferParser {
    @Override
    protected PurchaseOffer parseTree(JsonNode root) {
        if ((root != null) && (!root.isNull())) {
            PurchaseOffer result = new PurchaseOffer();

            result.setId(readLong(root, "id"));
            result.setName(readText(root, "name"));
            result.setType(readText(root, "type"));
            result.setServiceId(readLong(root, "serviceId"));
            result.setPrice(readInteger(root, "price"));
            // Duration is read as a long here, while the asset and subscribe option ids are read
            // as integers.
            result.setDuration(readLong(root, "duration"));
            result.setEst(readBoolean(root, "est"));
            result.setSubscribeOptionsId(readInteger(root, "subscribeOptionsId"));
            result.setSubscribeOptionsName(readText(root, "subscribeOptionsName"));
            result.setActive(readBoolean(root, "isActive"));
            result.setAssetId(readInteger(root, "assetId"));
            // Both nested objects are optional: each helper returns null when its key is absent,
            // which leaves that field of the offer null.
            result.setContent(parseContent(root));
            result.setContentParent(parseContentParent(root));

            return result;
        } else {
            return null;
        }
    }

    /**
     * The JSON key "contentType" fills the contentType field. contentId and contentType are
     * assigned to public fields directly, while id and providerId go through setters.
     */
    private PurchaseOfferContentInfo parseContent(JsonNode root) {
        JsonNode node = root.get("content");
        if (node != null) {
            String id = readText(node, "id");
            Long providerId = readLong(node, "providerId");
            String type = readText(node, "contentType");
            Long contentId = readLong(node, "contentId");
            PurchaseOfferContentInfo result = new PurchaseOfferContentInfo();
            result.setId(id);
            result.setProviderId(providerId);
            result.contentId = contentId;
            result.contentType = type;
            return result;
        }
        return null;
    }

    /**
     * Follows parseContent for "contentParent" but reads no contentId, so a parent carries only
     * id, providerId and contentType.
     */
    private ContentParentInfo parseContentParent(JsonNode root) {
        JsonNode node = root.get("contentParent");
        if (node != null) {
            String id = readText(node, "id");
            Long providerId = readLong(node, "providerId");
            String type = readText(node, "contentType");
            ContentParentInfo contentParent = new ContentParentInfo();
            contentParent.id = id;
            contentParent.providerId = providerId;
            contentParent.contentType = type;
            return contentParent;
        }
        return null;
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
