/*
 * Streams a response and keeps only its top-level code and message in a BasicResponse, then passes
 * it to handleBasicResponse. Unlike the tree-based parsers, it reads tokens one at a time and
 * skips every other field without building it.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ICommonResponseParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public class JacksonCommonResponseParser extends JacksonBasicParser implements ICommonResponseParser {

    @Override
    public BasicResponse parse(InputStream inputStream) throws ParserException, IOException, SdpException {


        BasicResponse pe = new BasicResponse();
        JsonParser parser = getParser(inputStream);

        JsonToken token = parser.nextToken(); // move to first
        if (token != JsonToken.START_OBJECT) {
            throw new ParserException("Error: root should be object: quiting.");

        }

        // read code and message, skip everything else
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();
            // The parser now sits on the value, both "@code" and "code" are accepted, and a nested
            // object or array under any other name is skipped with skipChildren so the loop stays
            // on the top level.
            if (fieldName.equals("@code") || fieldName.equals("code")) {
                pe.setCode(readInteger(parser));
            } else if (parser.getCurrentName().equals("message")) {
                pe.setMessage(parser.getText());
            } else {
                parser.skipChildren();
            }
        }
        handleBasicResponse(pe);
        return pe;
    }

}
