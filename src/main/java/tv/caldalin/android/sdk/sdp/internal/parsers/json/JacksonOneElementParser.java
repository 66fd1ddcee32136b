package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;

/**
 * Base for simple asset parsers
 *
 * @param <T> Type of the element
 */
public abstract class JacksonOneElementParser<T> extends JacksonBasicParser {
    /**
     * Parse input stream into entity
     *
     * @param in            Input stream
     * @return Parsed entity
     * @throws ParserException
     * @throws IOException
     */
    public T parse(InputStream in) throws ParserException, IOException, SdpException {
        // Uses the subclass's getMainField as the top-level property to look for.
        return parse(in, getMainField());
    }

    /**
     * Parse input stream into entity
     *
     * @param in            Input stream
     * @param elementName   Name of the element to parse
     * @return Parsed entity
     * @throws ParserException
     * @throws IOException
     */
    public T parse(InputStream in, String elementName) throws ParserException, IOException, SdpException {
        String fieldName;
        T parsedElement = null;
        JsonParser jp = getParser(in);

        JsonToken t = jp.nextToken();

        if (t != JsonToken.START_OBJECT) {    // ensure we start with object
            throw new ParserException("Error: root should be object: quiting.");
        }

        while (jp.nextToken() != JsonToken.END_OBJECT) {    // loop through properties
            fieldName = jp.getCurrentName();
            t = jp.nextToken();

            // The error value is read whole and passed to parseError. continue keeps it from also
            // being matched as elementName or logged as unprocessed.
            if (fieldName.equals("error")) { // error object
                JsonNode jsonTree = jp.readValueAsTree();
                parseError(jsonTree);
                continue;
            }

            if (fieldName.equals(elementName)) { // either root field or ids
                // Only an object is accepted here. Arrays and scalars are logged and skipped.
                if (t == JsonToken.START_OBJECT) { // process root object
                    // Stepping onto the first field lets readValueAsTree build the rest of the
                    // object as one tree. An empty object leaves the result null.
                    if (jp.nextToken() != JsonToken.END_OBJECT) {
                        JsonNode node = jp.readValueAsTree();
                        // If the property appears twice, the later one wins.
                        parsedElement = parseTree(node);
                    }
                } else {
                    Log.w("JsonBasicParser", "Error: records should be an array or object: skipping.");
                    jp.skipChildren();
                }
            } else {
                // code and message have no special case here, so they are logged and skipped like
                // any other unknown property.
                Log.w("JsonBasicParser", "Unprocessed property: " + fieldName);
                jp.skipChildren();
            }
        }
        // Null when the element is missing, empty or not an object.
        return parsedElement;
    }

    /**
     * From JsonToken it creates one parsed element
     *
     * @param entry Node to read
     * @return Parsed element
     */
    protected abstract T parseTree(JsonNode entry);

    /**
     * Returns main field name which belongs to parser class. It has to be known before.
     *
     * @return Main field name
     */
    public abstract String getMainField();
}
