package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IMediaPositionsParser;
import tv.caldalin.android.sdk.sdp.objects.MediaPosition;

/**
 * Reads MediaPosition records from the list property.
 */
public class JacksonMediaPositionsParser extends JacksonListParser<MediaPosition> implements IMediaPositionsParser {
    /**
     * Parses single Media position record
     *
     * @param record Node to parse
     * @return Created Media position entity
     */
    @Override
    protected MediaPosition parseTree(JsonNode record) {
        // A missing node or a JSON null yields null instead of an empty record.
        if (record == null || record.isNull()) {
            return null;
        }

        MediaPosition mediaPosition = new MediaPosition();

        mediaPosition.setContentId(readText(record, "contentId"));
        // The resource id comes from the macAddress key, so the key and the setter name do not
        // match.
        mediaPosition.setResourceId(readText(record, "macAddress"));
        mediaPosition.setProfileName(readText(record, "profileName"));
        mediaPosition.setType(readText(record, "mediaType"));
        mediaPosition.setAction(readText(record, "action"));
        mediaPosition.setValue(readLong(record, "value"));
        // Only the date goes through readUnixTime; value is a plain long.
        mediaPosition.setDate(readUnixTime(record, "startDate"));

        return mediaPosition;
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
