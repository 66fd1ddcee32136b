/*
 * Turns one JSON node into a TopChannel carrying an id and a name, for the shared list parser base
 * class, which also asks this class for its main field name.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.ITopChannelsParser;
import tv.caldalin.android.sdk.sdp.objects.TopChannel;

public class JacksonTopChannelsParser extends JacksonListParser<TopChannel> implements ITopChannelsParser {

    @Override
    protected TopChannel parseTree(JsonNode tree) {

        // A missing node or an explicit JSON null yields null instead of an empty channel.
        if (tree == null || tree.isNull()) {
            return null;
        }

        TopChannel channel = new TopChannel();
        channel.setId(readLong(tree, "id"));
        channel.setName(readText(tree, "name"));

        return channel;
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
