/*
 * Maps one list element onto a SubscribeOption, or gives null for a missing or JSON null element;
 * getMainField returns "list" for the JacksonListParser base.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListSubscribeOptionParser;
import tv.caldalin.android.sdk.sdp.objects.SubscribeOption;

public class JacksonSubscribeOptionsParser extends JacksonListParser<SubscribeOption> implements
        IListSubscribeOptionParser {
    @Override
    protected SubscribeOption parseTree(JsonNode root) {
        if ((root != null) && (!root.isNull())) {
            SubscribeOption result = new SubscribeOption();
            result.setId(readLong(root, "id"));
            result.setName(readText(root, "name"));
            // The description comes from the short JSON key "dsc", and stopDate goes through
            // readUnixTime, like the time fields of the other list parsers.
            result.setDescription(readText(root, "dsc"));
            result.setType(readText(root, "type"));
            result.setPrice(readInteger(root, "price"));
            result.setStopDate(readUnixTime(root, "stopDate"));
            return result;
        }
        return null;
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
