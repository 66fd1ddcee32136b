/*
 * Maps one audio track JSON object onto an AudioTrackInfo, reading each field by name through the
 * inherited null-tolerant readers, while getMainField names "list" as the response field that
 * holds the tracks.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListParser;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;

public class JacksonAudioTracksParser extends JacksonListParser<AudioTrackInfo> implements IListParser<AudioTrackInfo> {

    @Override
    protected AudioTrackInfo parseTree(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        AudioTrackInfo info = new AudioTrackInfo();

        Long l = readLong(node, "key");
        // The JSON "key" feeds contentId, and a missing or null key yields 0 rather than null,
        // while the other numeric fields stay null when absent.
        info.contentId = l == null ? 0 : l;
        info.type = readText(node, "type");
        info.serviceAccountId = readLong(node, "serviceAccountId");
        info.uuid = readText(node, "uuid");
        info.profileId = readLong(node, "profileId");
        info.langCode = readText(node, "langCode");
        info.codec = readText(node, "codec");
        info.channel = readText(node, "channel");
        info.name = readText(node, "name");
        info.extra = readText(node, "extra");
        info.updateTime = readLong(node, "updateTime");
        return info;
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
