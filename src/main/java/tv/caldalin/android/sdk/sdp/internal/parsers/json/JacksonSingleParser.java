/*
 * Streams a JSON object shaped like {"result": {mainField: value}, "error": ...} and returns the
 * subclass's parseTree of the value under mainField. The root must be an object, or
 * ParserException is thrown. A top-level "error" value is passed to parseError, and other
 * top-level keys are logged and skipped. If mainField never appears inside "result", null is
 * returned.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;

public abstract class JacksonSingleParser<T> extends JacksonBasicParser {
    public T parse(InputStream is) throws ParserException, IOException, SdpException {
        return parse(is, getMainField());
    }

    public T parse(InputStream is, String mainField) throws ParserException, IOException, SdpException {
        JsonParser jp = getParser(is);
        if (jp.nextToken() == JsonToken.START_OBJECT) {
            T result = null;
            JsonToken token;
            String key;
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                key = jp.getCurrentName();
                // Moves onto the value, so that readValueAsTree or skipChildren acts on it.
                // skipChildren passes over a whole object or array and leaves a scalar as it is.
                token = jp.nextToken();
                // A null key stops reading, and whatever result has been built so far is returned.
                if (key == null) {
                    break;
                }
                if (key.equals("error")) {
                    // readValueAsTree consumes the whole error value before parseError sees it, so
                    // the next loop step starts at the following key.
                    parseError(jp.readValueAsTree());
                } else if (key.equals("result")) {
                    // Steps into "result" and walks all of its keys. Only the value under
                    // mainField is parsed; every other inner value is skipped.
                    if (token != JsonToken.START_OBJECT) {
                        // skip values which are not objects
                        Log.w("JsonBasicParser", "Error: records should be an array or object: skipping.");
                        jp.skipChildren();
                        continue;
                    }
                    // Runs until the token after a value is no longer a field name, which is the
                    // end of "result". If mainField appears twice, the later value overwrites the
                    // earlier result.
                    while (jp.nextToken() == JsonToken.FIELD_NAME) {
                        String innerKey = jp.getCurrentName();
                        jp.nextToken();
                        if (innerKey.equals(mainField)) {
                            result = parseTree(jp.readValueAsTree());
                        } else {
                            jp.skipChildren();
                        }
                    }
                } else {
                    Log.w("JsonBasicParser", "Unprocessed property: " + key);
                    jp.skipChildren();
                }
            }

            return result;
        } else {
            throw new ParserException("Error: root should be object: quiting.");
        }
    }

    protected abstract T parseTree(JsonNode root);

    public abstract String getMainField();
}
