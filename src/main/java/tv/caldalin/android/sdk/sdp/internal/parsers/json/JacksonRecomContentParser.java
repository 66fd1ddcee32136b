/*
 * Maps one list element onto a RecomContent, returning null when the element is missing or JSON
 * null; getMainField returns "list" for the JacksonListParser base.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IRecomContentParser;
import tv.caldalin.android.sdk.sdp.objects.RecomContent;

public class JacksonRecomContentParser extends JacksonListParser<RecomContent> implements IRecomContentParser {
    @Override
    protected RecomContent parseTree(JsonNode root) {
        if ((root != null) && (!root.isNull())) {
            RecomContent result = new RecomContent();
            result.setId(readLong(root, "id"));
            result.setName(readText(root, "name"));
            result.setDescription(readText(root, "description"));
            result.setType(readText(root, "type"));
            result.setImage(readText(root, "image"));
            // Both dates go through readUnixTime. The JSON key "bannerDuration" fills the duration
            // field, so the key and field names differ.
            result.setStartDate(readUnixTime(root, "startDate"));
            result.setEndDate(readUnixTime(root, "endDate"));
            result.setExtUrl(readText(root, "extUrl"));
            result.setDuration(readInteger(root, "bannerDuration"));
            return result;
        } else {
            return null;
        }

    }

    @Override
    public String getMainField() {
        return "list";
    }
}
