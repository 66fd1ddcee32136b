package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;

/**
 * Base for nested asset parsers
 *
 * @param <T> Type of the list's entities
 */
public abstract class JacksonNestedListParser<T> extends JacksonBasicParser {
    /**
     * Parse input stream into list collection
     *
     * @param in            Input stream
     * @return Parsed collection
     * @throws ParserException
     * @throws IOException
     */
    public List<T> parse(InputStream in) throws ParserException, IOException, SdpException {
        // Uses the subclass's getMainField as the top-level property to look for.
        return parse(in, getMainField());
    }

    /**
     * Parse input stream into list collection
     *
     * @param in            Input stream
     * @param elementName   Name of the element to parse
     * @return Parsed collection
     * @throws ParserException
     * @throws IOException
     */
    public List<T> parse(InputStream in, String elementName) throws ParserException, IOException, SdpException {
        String fieldName;
        List<T> parsedElement = new ArrayList<T>();
        JsonParser jp = getParser(in);

        JsonToken t = jp.nextToken();

        // Anything but a JSON object at the root is rejected before any property is read.
        if (t != JsonToken.START_OBJECT) {    // ensure we start with object
            throw new ParserException("Error: root should be object: quiting.");
        }

        while (jp.nextToken() != JsonToken.END_OBJECT) {    // loop through properties
            fieldName = jp.getCurrentName();
            t = jp.nextToken();

            // A zero code lets parsing go on; any other value throws SdpException. Only the
            // property right after the code is checked for a message.
            if (fieldName.equals("@code") || fieldName.equals("code")) { // error code
                int error = readInteger(jp);
                if (error != 0) {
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
            } else if (fieldName.equals(elementName)) { // either root field or ids
                if (t == JsonToken.START_ARRAY) { // process root array
                    while (jp.nextToken() != JsonToken.END_ARRAY) { // loop through array
                        JsonNode jsonTree = jp.readValueAsTree();
                        // Each array item can expand into zero or more entities, all flattened
                        // into one list in input order.
                        List<T> element = parseComplexTree(jsonTree);
                        if (element != null) {
                            parsedElement.addAll(element);
                        }
                    }
                } else if (t == JsonToken.START_OBJECT) { // process root object
                    // Stepping onto the first field lets readValueAsTree build the rest of the
                    // object as one tree. An empty object adds nothing.
                    if (jp.nextToken() != JsonToken.END_OBJECT) {
                        JsonNode jsonTree = jp.readValueAsTree();
                        List<T> element = parseComplexTree(jsonTree);
                        if (element != null) {
                            parsedElement.addAll(element);
                        }
                    }
                } else {
                    Log.w("JsonBasicParser", "Error: records should be an array or object: skipping.");
                    jp.skipChildren();
                }
            } else {
                // Unknown properties are logged and skipped whole.
                Log.w("JsonBasicParser", "Unprocessed property: " + fieldName);
                jp.skipChildren();
            }
        }
        return parsedElement;
    }

    /**
     * From JsonToken it creates nested list of sub-entities
     *
     * @param entry Node to read
     * @return List with entities
     */
    protected List<T> parseComplexTree(JsonNode entry) {
        // A missing node or a JSON null gives null, and the caller then adds nothing.
        if (entry == null || entry.isNull()) {
            return null;
        }

        List<T> parsed = new ArrayList<T>();
        // A missing nested field gives an empty list, not null.
        JsonNode element = entry.get(getNestedFieldName());

        if (element != null) {
            // An array adds one entity per item and a single object adds one entity. Any other
            // value type adds none.
            if (element.isArray()) {
                for (JsonNode node: element) {
                    // A null from parseTree is added as is; nulls are not filtered here.
                    parsed.add(parseTree(node));
                }
            } else if (element.isObject()) {
                parsed.add(parseTree(element));
            }
        }
        return parsed;
    }

    /**
     * From JsonToken it creates one list entity
     *
     * @param entry Node to read
     * @return List entity
     */
    protected abstract T parseTree(JsonNode entry);

    /**
     * Returns name of the nested field holding the list entities
     *
     * @return Nested field name
     */
    public abstract String getNestedFieldName();

    /**
     * Returns main field name which belongs to parser class. It has to be known before.
     *
     * @return Main field name
     */
    public abstract String getMainField();
}
