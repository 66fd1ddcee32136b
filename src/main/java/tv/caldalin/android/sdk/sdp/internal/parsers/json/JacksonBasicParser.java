/*
 * Shared base for the Jackson tree parsers, with null-tolerant helpers that read a named child of
 * a JsonNode as text, numbers, booleans, dates, id lists or an Asset, plus a factory for streaming
 * parsers and a method that turns an error object into SdpException. Most helpers return null for
 * a missing or JSON null child, while the list readers return an empty list instead. Helpers
 * taking (parent, child) call parent.get directly, so apart from readText and
 * readNestedNodeAsString they need a non-null parent.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.BasicParser;
import tv.caldalin.android.sdk.sdp.objects.Asset;

/**
 * Every implementation should implement one of the {@link tv.caldalin.android.sdk.sdp.internal.parsers.IListParser} interfaces.
 * And somehow extract main filed and method to parse main object.
 * All others interface methods should be implemented by {@link JacksonBasicParser} or
 * {@link JacksonListParser}.
 * There are helper methods for set main filed, and abstract method {@link JacksonAbstractParser#parseTree(JsonNode)}
 * for parsing main object.
 * Other fields should be parsed immediately in body of {@link JacksonAbstractParser#parseTree(JsonNode)} method.
 * If you need to parse object that implements some interface -
 * you can create a parser that implements this interface and do something like this:
 * <p/>
 * <pre>
 * class MyKillerSpecialParser extends JacksonBasicParser implements Special {
 *     ...
 *     MyKillerSpecialClass parseSpecialObject(JsonNode node);
 * }
 * </pre>
 */


public class JacksonBasicParser extends BasicParser {

    /**
     * ERROR_TAG and SUCCESS_TAG hold the response field names "error" and "result", and
     * JacksonDRMTokenParser returns SUCCESS_TAG as its main field.
     */
    public static final String ERROR_TAG = "error";
    public static final String SUCCESS_TAG = "result";
    public static final String TAG = "JsonBasicParser";

    /**
     * Each call builds a fresh factory and ObjectMapper, and setting the mapper as codec lets the
     * returned parser read values as trees, not only as tokens.
     */
    public static JsonParser getParser(InputStream inputStream) throws IOException {
        JsonFactory jsonFactory = new JsonFactory();
        ObjectCodec objectCodec = new ObjectMapper();
        jsonFactory.setCodec(objectCodec);
        JsonParser parser = jsonFactory.createParser(inputStream);
        return parser;

    }

    /**
     * Always throws, and the SdpException carries the code and message read from the given error
     * node, either of which is null when absent.
     */
    void parseError(JsonNode dominant) throws SdpException {
        Integer code = readInteger(dominant, "code");
        String message = readText(dominant, "message");
        throw new SdpException(code, message);
    }


    private static Date readUnixTime(Long value) {
        if (value != null) {
            return new Date(value * 1000);
        } else return null;
    }

    /**
     * The child holds seconds since the epoch and is scaled to milliseconds, so 1500 becomes a
     * Date at 1,500,000 ms, and a missing or null child gives null.
     */
    protected static Date readUnixTime(JsonNode parent, String child) {
        Long value = readLong(parent.get(child));
        return value == null ? null : new Date(value * 1000);
    }


    public static Date readUnixTimeInMillis(Long value) {
        return value != null ? new Date(value) : null;
    }

    public static List<Long> readIds(JsonNode parent, String child) {
        return readIds(parent.get(child));
    }

    /**
     * Returns an empty list, never null, for a missing, null or non-array node; a text item such
     * as "12" converts to 12 and a non-numeric item to Jackson's asLong fallback of 0.
     */
    private static List<Long> readIds(JsonNode node) {
        List<Long> objects = new ArrayList<Long>();
        if (node == null || node.isNull()) {
            return objects;
        }
        if (node.isArray()) {
            for (JsonNode objectNode : node) {
                objects.add(objectNode.asLong());
            }
        }
        return objects;
    }

    public static List<Long> readArrayWithLongs(JsonNode parent, String child) {
        return readArrayWithLongs(parent.get(child));
    }

    /**
     * Same conversion as readIds, with an empty list for missing or non-array input and asLong for
     * each item.
     */
    private static List<Long> readArrayWithLongs(JsonNode node) {
        List<Long> objects = new ArrayList<Long>();
        if (node == null || node.isNull()) {
            return objects;
        }
        if (node.isArray()) {
            for (JsonNode objectNode : node) {
                objects.add(objectNode.asLong());
            }
        }
        return objects;
    }


    public static List<String> readTextArray(JsonNode parent, String child) {
        return readTextArray(parent.get(child));
    }

    /**
     * Each item is converted with asText, so a number 5 becomes "5", and a scalar in place of an
     * array yields an empty list.
     */
    private static List<String> readTextArray(JsonNode node) {
        List<String> objects = new ArrayList<String>();
        if (node == null || node.isNull()) {
            return objects;
        }
        if (node.isArray()) {
            for (JsonNode objectNode : node) {
                objects.add(objectNode.asText());
            }
        }
        return objects;
    }

    public List<String> readNames(JsonNode parent, String child) {
        return readNames(parent.get(child));
    }

    public List<String> readNames(JsonNode node) {
        List<String> names = new ArrayList<String>();
        if (node == null || node.isNull()) {
            return names;
        }
        if (node.isArray()) {
            for (JsonNode objectNode : node) {
                names.add(objectNode.asText());
            }
        }
        return names;
    }

    public String readHeadAsString(JsonNode node, String nodeName) {
        return readHeadAsString(node.get(nodeName));
    }

    /**
     * Returns the text of the first array item only, and an empty array, a non-array value or a
     * missing node gives null.
     */
    public String readHeadAsString(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isArray()) {
            Iterator<JsonNode> it = node.iterator();
            if (it.hasNext()) {
                JsonNode head = it.next();
                return head.asText();
            }

        }

        return null;
    }

    /**
     * Read text element from sub node.
     *
     * @param node
     * @param parent
     * @param node2  - sub node that we want to read
     * @return
     */
    public static String readNestedNodeAsString(JsonNode node, String parent, String node2) {
        if (node == null || node.isNull()) {
            return null;
        }
        // A missing parent field returns null here, and a scalar or JSON null parent field has no
        // children, so the nested read also yields null.
        node = node.get(parent);
        if (node == null) {
            return null;
        }
        return readNestedNodeAsString(node.get(node2));
    }


    public static String readNestedNodeAsString(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        return node.asText();
    }


    public List<Long> readObjectsWithIds(JsonNode parent, String child) {
        return readObjectsWithIds(parent.get(child));
    }

    /**
     * Collects the "id" of each object item as a long, logs and skips non-object items, and gives
     * an empty list for a missing or non-array node.
     */
    private List<Long> readObjectsWithIds(JsonNode node) {
        List<Long> packages = new ArrayList<Long>();

        if (node == null || node.isNull()) {
            return packages;
        }
        if (node.isArray()) {
            for (JsonNode objectNode : node) {
                if (objectNode.isObject()) {
                    JsonNode idNode = objectNode.get("id");
                    long id = idNode.asLong();
                    packages.add(id);
                } else {
                    Log.e(TAG, "No objects inside");
                }
            }
        }
        return packages;
    }


    private Boolean readIntBoolean(int x) {
        return x != 0;
    }

    /**
     * Reads a numeric flag where non-zero is true, 0 is false and missing or null is null, and
     * readAsset uses it for is_crypted.
     */
    public static Boolean readIntBoolean(JsonNode parent, String child) {
        Integer x = readInteger(parent.get(child));
        return x == null ? null : x != 0;
    }

    /**
     * Uses Jackson's asBoolean, which treats a non-zero number or the text "true" as true and most
     * other values as false.
     */
    private Boolean readBoolean(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        return node.asBoolean();
    }

    public Boolean readBoolean(JsonNode parent, String child) {
        return readBoolean(parent.get(child));
    }

    /**
     * Falls back to defaultValue only when the child is absent or JSON null, not when it is
     * present but false.
     */
    protected boolean readBoolean(JsonNode parent, String child, boolean defaultValue) {
        Boolean result = readBoolean(parent, child);
        return result != null ? result : defaultValue;
    }

    public Asset readAsset(JsonNode parent, String child) {
        return readAsset(parent.get(child));
    }


    /**
     * The asset name comes from the "ifn" field and the encryption flag from the numeric
     * is_crypted, and a missing or null node gives null.
     */
    public Asset readAsset(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        Asset asset = new Asset();
        asset.setId(readLong(node, "id"));
        asset.setName(readText(node, "ifn"));
        asset.setDuration(readInteger(node, "duration"));
        asset.setAssetType(readInteger(node, "asset_type"));
        asset.setCrypted(readIntBoolean(node, "is_crypted"));

        return asset;
    }

    /**
     * Unlike the other (parent, child) readers, this one also tolerates a null or JSON null
     * parent.
     */
    protected static String readText(JsonNode parent, String child) {
        return parent == null || parent.isNull() ? null : readText(parent.get(child));
    }


    private static String readText(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        return node.asText();
    }

    protected static Long readLong(JsonNode parent, String child) {
        return readLong(parent.get(child));
    }

    /**
     * A text number such as "42" converts to 42 via asLong, and text that is not a number converts
     * to 0.
     */
    protected static Long readLong(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        return node.asLong();
    }

    /**
     * Reads the value as a double and narrows it to float, so precision beyond what a float holds
     * is lost.
     */
    protected Float readFloat(JsonNode parent, String child) {
        Double result = readDouble(parent.get(child));
        return result == null ? null : result.floatValue();
    }


    protected Double readNestedDouble(JsonNode parent, String child, String nested) {
        // A JSON null child is a NullNode rather than null, so it passes this check and the nested
        // get then yields null.
        parent = parent.get(child);
        if (parent == null) {
            return null;
        }
        return readDouble(parent.get(nested));
    }


    protected Double readDouble(JsonNode parent, String child) {
        return readDouble(parent.get(child));
    }

    private Double readDouble(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        return node.asDouble();
    }

    /**
     * Reads the parser's current value, and getValueAsInt returns 0 when the token cannot be
     * converted, so this never yields null.
     */
    protected Integer readInteger(JsonParser parser) throws IOException {
        return parser.getValueAsInt();
    }

    protected static Integer readInteger(JsonNode node) {
        return readInteger(node, (Integer) null);
    }

    /**
     * defaultValue is returned only for a missing or JSON null node, and every other node goes
     * through asInt.
     */
    private static Integer readInteger(JsonNode node, Integer defaultValue) {
        if (node == null || node.isNull()) {
            return defaultValue;
        }
        return node.asInt();
    }

    protected static Integer readInteger(JsonNode parent, String child) {
        return readInteger(parent.get(child), (Integer) null);
    }

    /**
     * The fallback is chosen by the caller, so JacksonChannelsParser passes -1 and a missing
     * tstvDuration reads as -1.
     */
    protected Integer readInteger(JsonNode parent, String child, Integer defaultValue) {
        return readInteger(parent.get(child), defaultValue);
    }
}
