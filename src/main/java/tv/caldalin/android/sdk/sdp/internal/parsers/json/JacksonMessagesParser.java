package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.IMessagesParser;
import tv.caldalin.android.sdk.sdp.objects.Message;

/**
 * Reads Message records from the list property.
 */
public class JacksonMessagesParser extends JacksonListParser<Message> implements IMessagesParser {
    /**
     * Parses single Message asset record
     *
     * @param record Node to parse
     * @return Created Message entity
     */
    @Override
    protected Message parseTree(JsonNode record) {
        // A missing node or a JSON null yields null instead of an empty message.
        if (record == null || record.isNull()) {
            return null;
        }

        Message message = new Message();

        message.setId(readInteger(record, "id"));
        message.setName(readText(record, "name"));
        message.setStatus(readInteger(record, "status"));
        message.setLogo(readText(record, "logo"));
        message.setText(readText(record, "text"));
        // Both dates are stored as plain longs, not through readUnixTime.
        message.setStartDate(readLong(record, "startDate"));
        message.setEndDate(readLong(record, "endDate"));

        return message;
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
