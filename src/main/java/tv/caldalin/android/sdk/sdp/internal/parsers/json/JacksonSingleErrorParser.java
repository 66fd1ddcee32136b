/*
 * Streams a JSON object and parses only the top-level field named mainField, handing its object
 * value to the subclass's parseTree. Other top-level fields, and a mainField value that is not an
 * object, are skipped. Unlike JacksonSingleParser, it neither looks inside "result" nor treats an
 * "error" key specially. The root must be an object, or ParserException is thrown; if mainField
 * never holds an object, null is returned.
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

public abstract class JacksonSingleErrorParser<T> extends JacksonBasicParser {
	public T parse(InputStream is) throws ParserException, IOException, SdpException {
		return parse(is, getMainField());
	}

	public T parse(InputStream is, String mainField) throws ParserException, IOException, SdpException {
		JsonParser jp = getParser(is);

		if (jp.nextToken()!= JsonToken.START_OBJECT) {
            throw new ParserException("Error: root should be object: quiting.");
        }

		T result = null;
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			JsonToken token = jp.nextToken();
			if (name.equals(mainField)) {
				if (token == JsonToken.START_OBJECT) {

					// An empty object ends at this token, so parseTree is not called and the
					// result stays null.
					if (jp.nextToken() != JsonToken.END_OBJECT) {
						result = parseTree(jp.readValueAsTree());
					}

				} else {
					// skip values which are not objects
					Log.w("JsonBasicParser", "Error: records should be an array or object: skipping.");
					jp.skipChildren();
				}
			} else {
				jp.skipChildren();
			}
		}

		return result;
	}

	protected abstract T parseTree(JsonNode root);

	public abstract String getMainField();
}
