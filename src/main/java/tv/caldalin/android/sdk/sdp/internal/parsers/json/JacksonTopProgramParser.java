/*
 * Maps one JSON node to a TopProgram with id, name, type, rank and content access level id, and
 * plugs into the shared list parser base class together with the main field name it reports.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.ITopProgramParser;
import tv.caldalin.android.sdk.sdp.objects.TopProgram;

public class JacksonTopProgramParser extends JacksonListParser<TopProgram> implements ITopProgramParser {

    @Override
    protected TopProgram parseTree(JsonNode tree) {

        // An absent node or a JSON null returns null, so no half-filled program is built.
        if (tree == null || tree.isNull()) {
            return null;
        }

        TopProgram program = new TopProgram();

        program.setId(readLong(tree, "id"));
        program.setName(readText(tree, "name"));
        program.setType(readText(tree, "type"));
        program.setRank(readInteger(tree, "rank"));
        program.setContentAccessLevelId(readLong(tree, "contentAccessLevelId"));

        return program;
    }

    @Override
    public String getMainField() {
        return "list";
    }
}
