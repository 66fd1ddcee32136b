/*
 * Parses the value under "result" then "single" by delegating to the static
 * JacksonMetaContentParser.parseTree, so the field mapping lives in that class, not here.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleMetaContentParser;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

public class JacksonSingleMetaContentParser extends JacksonSingleParser<MetaContent> implements ISingleMetaContentParser {
    @Override
    protected MetaContent parseTree(JsonNode root) {
        return JacksonMetaContentParser.parseTree(root);
    }

    @Override
    public String getMainField() {
        return "single";
    }
}
