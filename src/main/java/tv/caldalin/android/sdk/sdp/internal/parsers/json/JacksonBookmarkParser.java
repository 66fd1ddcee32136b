/*
 * Builds a Bookmark from one JSON object read out of the response's "list" field.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListParser;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;

public class JacksonBookmarkParser extends JacksonListParser<Bookmark> implements IListParser<Bookmark> {

    @Override
    protected Bookmark parseTree(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        Bookmark bookmark = new Bookmark();
        bookmark.contentId = readLong(node, "contentId");
        // serviceAccountId, uuid and profileId are not read from JSON and are set to fixed values
        // here.
        bookmark.serviceAccountId = 0l;
        bookmark.value = readLong(node, "value");
        bookmark.type = readText(node, "type");
        bookmark.updateTime = readLong(node, "updateTime");
        bookmark.uuid = "";
        bookmark.comment = readText(node, "comment");
        bookmark.profileId = 0l;
        // system stays null when the field is absent, and a JSON number counts as true when it is
        // non-zero.
        bookmark.system = readBoolean(node, "system");
        return bookmark;
    }


    @Override
    public String getMainField() {
        return "list";
    }
}
