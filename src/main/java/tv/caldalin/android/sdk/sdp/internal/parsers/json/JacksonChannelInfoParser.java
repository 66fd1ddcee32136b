/*
 * Reads only id and name from each channel object under "list" into a ChannelInfo, returns null
 * for a missing or JSON null element and ignores the object's other fields.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IChannelInfoParser;
import tv.caldalin.android.sdk.sdp.objects.ChannelInfo;

public class JacksonChannelInfoParser extends JacksonListParser<ChannelInfo> implements IChannelInfoParser {

    @Override
    protected ChannelInfo parseTree(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setId(readLong(node, "id"));
        channelInfo.setName(readText(node, "name"));

        return channelInfo;
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
