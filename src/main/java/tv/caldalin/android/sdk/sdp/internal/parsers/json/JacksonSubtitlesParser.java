/*
 * Maps one list element onto Subtitles by assigning its public fields directly. It returns null
 * for a missing or JSON null element, and getMainField returns "list" for the JacksonListParser
 * base.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListParser;
import tv.caldalin.android.sdk.sdp.objects.Subtitles;

public class JacksonSubtitlesParser extends JacksonListParser<Subtitles> implements IListParser<Subtitles> {
    @Override
    protected Subtitles parseTree(JsonNode root) {
        if ((root != null) && (!root.isNull())) {
            Subtitles result = new Subtitles();
            // The JSON key "key" holds the content id. When readLong gives null, it becomes 0L, so
            // an element without "key" gets contentId 0 rather than null. All other fields are
            // left as read.
            Long contentId = readLong(root, "key");
            result.contentId = contentId == null ? 0L : contentId;
            result.type = readText(root, "type");
            result.serviceAccountId = readLong(root, "serviceAccountId");
            result.uuid = readText(root, "uuid");
            result.profileId = readLong(root, "profileId");
            result.langCode = readText(root, "langCode");
            result.name = readText(root, "name");
            result.extra = readText(root, "extra");
            result.updateTime = readLong(root, "updateTime");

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
