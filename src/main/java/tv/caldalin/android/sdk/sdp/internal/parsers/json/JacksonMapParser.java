package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;

/**
 * Base for simple asset parsers
 */
public abstract class JacksonMapParser<K, V> extends JacksonBasicParser {
    /**
     * Parse input stream into Map collection
     *
     * @param in            Input stream
     * @return Parsed collection
     * @throws ParserException
     * @throws IOException
     */
    public Map<K, V> parse(InputStream in) throws ParserException, IOException, SdpException {
        // Uses the subclass's getMainField as the field name to look for inside result.
        return parse(in, getMainField());
    }

    /**
     * Parse input stream into Map collection
     *
     * @param in            Input stream
     * @param elementName   Name of the element to parse
     * @return Parsed collection
     * @throws ParserException
     * @throws IOException
     */
    public Map<K, V> parse(InputStream in, String elementName) throws ParserException, IOException, SdpException {
        String fieldName;
        Map<K, V> parsedElement = new HashMap<K, V>();
        JsonParser jp = getParser(in);

        JsonToken t = jp.nextToken();

        // Anything but a JSON object at the root is rejected before any property is read.
        if (t != JsonToken.START_OBJECT) {    // ensure we start with object
            throw new ParserException("Error: root should be object: quiting.");
        }

        // Each pass reads one top-level property: first its name, then the start of its value.
        while (jp.nextToken() != JsonToken.END_OBJECT) {    // loop through properties
            fieldName = jp.getCurrentName();
            t = jp.nextToken();

            // A zero code lets parsing go on; any other value ends it by throwing SdpException.
            if (fieldName.equals("@code") || fieldName.equals("code")) { // error code
                int error = readInteger(jp);
                if (error != 0) {
                    // Only the property right after the code is checked for a message; otherwise
                    // the message stays empty.
                    jp.nextToken();
                    String message = "";
                    if ("@message".equals(jp.getCurrentName()) || "message".equals(jp.getCurrentName())) {
                        jp.nextToken();
                        message = jp.getText();
                    }
                    throw new SdpException(error, message);
                }
            } else if (fieldName.equals("message") || fieldName.equals("@message")) {
                jp.skipChildren();
            } else if (fieldName.equals("result")) {
                // Only the first field inside result is compared against elementName.
                if (jp.nextToken() != JsonToken.END_OBJECT) {
                    if (jp.getCurrentName().equals(elementName)) { // either root field or ids
                        if (t == JsonToken.START_ARRAY) { // process root array
                            while (jp.nextToken() != JsonToken.END_ARRAY) { // loop through array
                                JsonNode jsonTree = jp.readValueAsTree();
                                Map<K, V> element = parseTree(jsonTree);
                                if (element != null) {
                                    // Entries are merged with putAll, so a key seen twice keeps
                                    // the later value. Null results from parseTree add nothing.
                                    parsedElement.putAll(element);
                                }
                            }
                        } else if (t == JsonToken.START_OBJECT) { // process root object
                            if (jp.nextToken() != JsonToken.END_OBJECT) {
                                while (jp.nextToken() != JsonToken.END_OBJECT) { // loop through object
                                    JsonNode jsonTree = jp.readValueAsTree();
                                    Map<K, V> element = parseTree(jsonTree);
                                    if (element != null) {
                                        parsedElement.putAll(element);
                                    }
                                }
                            }
                        } else {
                            Log.w("JsonBasicParser", "Error: records should be an array: skipping.");
                            jp.skipChildren();
                        }
                    }
                }
            } else {
                // Unknown properties are logged and skipped whole, so extra server fields never
                // fail the parse.
                Log.w("JsonBasicParser", "Unprocessed property: " + fieldName);
                jp.skipChildren();
            }
        }
        // Empty if result is missing or holds nothing that matched.
        return parsedElement;
    }

    /**
     * From JsonToken it creates mapped collection entities
     *
     * @param entry Node to read
     * @return Mapped collection entity
     */
    protected abstract Map<K, V> parseTree(JsonNode entry);

    /**
     * Returns main field name which belongs to parser class. It has to be known before.
     *
     * @return Main field name
     */
    public abstract String getMainField();
}
