package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IListParser;
import tv.caldalin.android.sdk.sdp.objects.MetaContentSimilar;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.MetaImage;

/**
 * Reads a shorter meta content record, with rank and weight, from the list property.
 */
public class JacksonMetaContentSimilarParser extends JacksonListParser<MetaContentSimilar> implements IListParser<MetaContentSimilar> {
    /**
     * Parses single Meta content similar asset record
     *
     * @param record Node to parse
     * @return Created Meta content similar entity
     */
    @Override
    protected MetaContentSimilar parseTree(JsonNode record) {
        // Only a missing node returns null. A JSON null node goes through the field reads.
        if (record == null) {
            return null;
        }

        MetaContentSimilar mc = new MetaContentSimilar();

        mc.setId(readLong(record, "id"));
        mc.setName(readText(record, "name"));
        // Unknown or missing types fall back to UNSUPPORTED with a log line, as in
        // JacksonMetaContentParser.
        MetaContentType mcType = MetaContentType.UNSUPPORTED;
        try {
            mcType = MetaContentType.valueOf(readText(record, "type"));
        } catch(Exception ex) {
            Log.e("parser", "unsupported meta content type: " + readText(record, "type"));
        }
        mc.setType(mcType);
        mc.setYear(readText(record, "year"));
        mc.setAccessLevel(readLong(record, "accessLevel"));
        mc.setImages(readMetaImages(record, "images"));
        mc.setRank(readLong(record, "rank"));
        mc.setWeight(readLong(record, "weight"));

        return mc;
    }

    /**
     * Parses Meta content similar images
     *
     * @param parent Node to parse
     * @param property Property to parse
     * @return Parsed Meta content similar images
     */
    private static MetaImage readMetaImages(JsonNode parent, String property) {
        // Reads only the logo, not the screenshots that JacksonMetaContentParser reads. A missing
        // or JSON-null images property gives null.
        JsonNode element = parent.get(property);
        if (element == null || element.isNull()) {
            return null;
        }

        MetaImage mi = new MetaImage();

        mi.setLogo(readText(element, "logo"));

        return mi;
    }

    /**
     * Returns list parent element representing list name
     *
     * @return List name
     */
    public String getMainField() {
        return "list";
    }
}
