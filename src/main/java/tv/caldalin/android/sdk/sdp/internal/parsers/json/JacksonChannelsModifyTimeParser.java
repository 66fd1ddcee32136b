/*
 * Turns each entry of the "list" field into a ChannelModifyTime that holds the channel id and its
 * time value. The time is stored as the raw Long from JSON and is not converted to a Date, and
 * either field is null when absent.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListChannelsModifyTimeParser;
import tv.caldalin.android.sdk.sdp.objects.ChannelModifyTime;

public class JacksonChannelsModifyTimeParser extends JacksonListParser<ChannelModifyTime> implements
        IListChannelsModifyTimeParser {

    @Override
    protected ChannelModifyTime parseTree(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        ChannelModifyTime channel = new ChannelModifyTime();
        channel.setId(readLong(node, "id"));
        channel.setTime(readLong(node, "time"));

        return channel;
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
