/*
 * Streams a JSON response with a Jackson JsonParser, expecting a root object whose "result" object
 * holds a "totalCount" number and an array under the field named by getMainField. Each array
 * element is read as a tree and passed to the subclass's parseTree, and non-null results are
 * collected in order. A root "error" field is read as a tree and handed to the inherited
 * parseError. Any other field at either level is skipped without building trees. The count lives
 * in an instance field, so one instance should parse one response at a time.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;

public abstract class JacksonListParser<T> extends JacksonBasicParser {

    /**
     * Stays -1 until a parse meets "totalCount". It is not reset when parse starts, so a reused
     * instance keeps the earlier value if the next response has none.
     */
    private int totalCount = -1;

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Uses the subclass's getMainField as the name of the array to collect.
     */
    public List<T> parse(InputStream inputStream) throws ParserException, IOException, SdpException {
        return parse(inputStream, getMainField());
    }

    /**
     * Returns an empty list, not null, when no matching array is present.
     */
    public List<T> parse(InputStream inputStream, String mainField) throws ParserException, IOException, SdpException {
        ArrayList<T> list = new ArrayList<>();

        JsonParser parser = getParser(inputStream);
        // Anything but an object at the root ends in ParserException, including an empty stream
        // where nextToken returns null.
        if (parser.nextToken() != JsonToken.START_OBJECT) {
            throw new ParserException("Error: root should be object: quiting.");
        }

        // Each pass starts on a FIELD_NAME of the root object. Every branch must leave the parser
        // on the last token of that field's value, so the next nextToken lands on the following
        // name or the closing brace.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            if (fieldName.equals("error")) {
                parser.nextToken(); // field name read, switch to value
                JsonNode errorNode = parser.readValueAsTree();
                // parseError comes from the base class, and if it returns without throwing, the
                // loop carries on with the remaining root fields.
                parseError(errorNode);
                continue;
            } else if (fieldName.equals("result")) {
                // step into the result object
                parser.nextToken();
                // Walks the fields of the result object and stops on its closing brace, after
                // which the outer loop reads the next root field.
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    String innerFieldName = parser.getCurrentName();
                    if (innerFieldName.equals("totalCount")) {
                        // readTotalCount moves to the value and reads it as an int, so
                        // "totalCount": 50 sets 50. Keys such as totalCount2 do not match and are
                        // skipped.
                        totalCount = readTotalCount(parser);
                        continue;
                    } else if (innerFieldName.equals(mainField)) {
                        // readList consumes the whole array and leaves the parser on END_ARRAY, as
                        // the loop expects.
                        readList(parser, list);
                        continue;
                    }
                    skipNode(parser); // ignore other fields
                }
                continue;
            }
            skipNode(parser); // ignore all other fields
        }
        return list;
    }

    /**
     * Called with the parser on a FIELD_NAME: it steps to the value, and for an object or array
     * skipChildren jumps to the matching end token. A scalar needs nothing more, since its single
     * token is already current. For "someFieldArray": [1,3,4] it moves to START_ARRAY and skips to
     * the closing bracket.
     */
    private void skipNode(JsonParser parser) throws IOException {
        JsonToken current = parser.getCurrentToken();
        if (current == JsonToken.START_OBJECT || current == JsonToken.START_ARRAY) {
            parser.skipChildren();
        } else if (current == JsonToken.FIELD_NAME) {
            parser.nextToken(); // field name read, switch to value
            skipNode(parser);
        }
    }

    /**
     * Steps from the name to the value, and getIntValue throws if that value is not numeric.
     */
    private int readTotalCount(JsonParser parser) throws IOException {
        parser.nextToken();
        return parser.getIntValue();
    }

    /**
     * Requires an array value and throws ParserException otherwise. Each element is materialised
     * as a JsonNode so subclasses can use tree lookups, and null results are left out, so four
     * elements with one null result give a list of three.
     */
    private void readList(JsonParser parser, ArrayList<T> result) throws IOException, ParserException {
        // start reading the array
        JsonToken arrayToken = parser.nextToken();
        if (arrayToken != JsonToken.START_ARRAY) {
            throw new ParserException("Should start ARRAY");
        }

        // Each nextToken moves onto the next element's first token, and readValueAsTree then
        // consumes that element through its last token.
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            T item = parseTree(parser.readValueAsTree());
            if (item != null) {
                result.add(item);
            }
        }
    }

    /**
     * Name of the array inside result that holds the items.
     */
    public abstract String getMainField();

    /**
     * Called once per array element, and it may return null to drop that element.
     */
    protected abstract T parseTree(JsonNode node);

    /**
     * Builds an in-memory sample response: a result object with totalCount, extra count fields and
     * a four-element list, followed by unrelated root fields of scalar, array and object type that
     * pass through every skip path of parse.
     */
    private InputStream testInputStream() {
        return new ByteArrayInputStream(("{\n" +
                "  \"result\": {\n" +
                "    \"totalCount\": 50,\n" +
                "    \"totalCount2\": 60,\n" +
                "    \"list\": [\n" +
                "      {\n" +
                "        \"id\": 21638753,\n" +
                "        \"name\": \"DVR Bundle (7 days)\",\n" +
                "        \"description\": \"DVR Bundle\",\n" +
                "        \"type\": \"TSTVCHANNELPACKAGE\",\n" +
                "        \"linkId\": 27318661,\n" +
                "        \"canBeSubscribed\": false,\n" +
                "        \"price\": -1,\n" +
                "        \"startDate\": 1652697974,\n" +
                "        \"isAccessByLock\": false,\n" +
                "        \"isActive\": true,\n" +
                "        \"isInvisible\": false,\n" +
                "        \"hasAdditionalTerms\": false,\n" +
                "        \"tstvDuration\": 604800,\n" +
                "        \"externalId\": \"DVR\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": 25492828,\n" +
                "        \"name\": \"Additional service\",\n" +
                "        \"type\": \"ADDITIONALSERVICE\",\n" +
                "        \"linkId\": 27318659,\n" +
                "        \"canBeSubscribed\": true,\n" +
                "        \"price\": -1,\n" +
                "        \"startDate\": 1652697974,\n" +
                "        \"isAccessByLock\": false,\n" +
                "        \"isActive\": true,\n" +
                "        \"isInvisible\": false,\n" +
                "        \"hasAdditionalTerms\": false,\n" +
                "        \"purchaseVariants\": [],\n" +
                "        \"uiFields\": [\n" +
                "          {\n" +
                "            \"name\": \"email\",\n" +
                "            \"externalId\": \"email\",\n" +
                "            \"fieldType\": \"EMAIL\",\n" +
                "            \"mandatory\": true\n" +
                "          }\n" +
                "        ],\n" +
                "        \"externalId\": \"AddServ\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": 27258640,\n" +
                "        \"name\": \"Acme  OTT e Plote\",\n" +
                "        \"description\": \"Acme 100 kanale\",\n" +
                "        \"type\": \"CHANNELPACKAGE\",\n" +
                "        \"linkId\": 27318658,\n" +
                "        \"canBeSubscribed\": false,\n" +
                "        \"price\": -1,\n" +
                "        \"startDate\": 1652697974,\n" +
                "        \"isAccessByLock\": false,\n" +
                "        \"isActive\": true,\n" +
                "        \"isInvisible\": false,\n" +
                "        \"hasAdditionalTerms\": false,\n" +
                "        \"externalId\": \"Acme 100 kanale\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\": 21638754,\n" +
                "        \"name\": \"Subscribe Movies\",\n" +
                "        \"description\": \"VOD\",\n" +
                "        \"type\": \"EXTERNALVODSERVICE\",\n" +
                "        \"linkId\": 27318657,\n" +
                "        \"canBeSubscribed\": true,\n" +
                "        \"price\": -1,\n" +
                "        \"startDate\": 1652697974,\n" +
                "        \"isAccessByLock\": false,\n" +
                "        \"isActive\": true,\n" +
                "        \"isInvisible\": false,\n" +
                "        \"hasAdditionalTerms\": false,\n" +
                "        \"contentDeliveryRule\": \"svod\",\n" +
                "        \"providers\": [\n" +
                "          5000282\n" +
                "        ],\n" +
                "        \"purchaseVariants\": [],\n" +
                "        \"externalId\": \"VOD\"\n" +
                "      }\n" +
                "    ],\n" +
                "    \"totalCount3\": 70\n" +
                "  },\n" +
                "\"someField1\": 123,\n" +
                "\"someFieldArray\": [1,3,4],\n" +
                "\"someFieldObject\": {\"key1\": 123}\n" +
                "}").getBytes());
    }

}
