/*
 * Builds MetaContent items from a response's "list" array by handing each element to the static
 * JacksonMetaContentParser.parseTree, so list and single responses share one mapping.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListMetaContentParser;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

public class JacksonListMetaContentParser extends JacksonListParser<MetaContent> implements IListMetaContentParser {
    @Override
    protected MetaContent parseTree(JsonNode tree) {
         return JacksonMetaContentParser.parseTree(tree);
    }

    @Override
    public String getMainField() {
        return "list";
    }

    /**
     * Only delegates to the inherited count, which stays -1 until a parse has read a totalCount
     * field.
     */
    @Override
    public int getTotalCount() {
        return super.getTotalCount();
    }
}
