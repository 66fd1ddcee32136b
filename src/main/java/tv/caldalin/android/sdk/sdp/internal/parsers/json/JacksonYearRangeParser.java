/*
 * Builds a YearRange from one JSON node for the shared list parser base class, writing its fields
 * directly rather than through setters.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IYearRangeParser;
import tv.caldalin.android.sdk.sdp.objects.YearRange;

public class JacksonYearRangeParser extends JacksonListParser<YearRange> implements IYearRangeParser {

    @Override
    protected YearRange parseTree(JsonNode tree) {

        // Null input and JSON null both give null instead of a range with unset years.
        if (tree == null || tree.isNull()) {
            return null;
        }

        YearRange range = new YearRange();

        range.id = readLong(tree, "id");
        range.name = readText(tree, "name");
        range.fromYear = readInteger(tree, "fromYear");
        range.toYear = readInteger(tree, "toYear");
        
        return range;
    }

    @Override
    public String getMainField() {
        // Unlike the top channel and top program parsers, this one reports "result" as its main
        // field.
        return "result";
    }
}
