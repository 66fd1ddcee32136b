package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Every implementation should implement one of the {@link tv.caldalin.android.sdk.sdp.internal.parsers.IListParser} interfaces.
 * And somehow extract main filed and method to parse main object.
 * All others interface methods should be implemented by {@link JacksonBasicParser} or
 * {@link JacksonListParser}.
 * There are helper methods for set main filed, and abstract method {@link #parseTree(JsonNode)}
 * for parsing main object.
 * Other fields should be parsed immediately in body of {@link #parseTree(JsonNode)} method.
 * If you need to parse object that implements some interface -
 * you can create a parser that implements this interface and do something like this:
 * <p/>
 * <pre>
 * class MyKillerSpecialParser extends JacksonBasicParser implements Special {
 *     ...
 *     MyKillerSpecialClass parseSpecialObject(JsonNode node);
 * }
 * </pre>
 *
 * @param <T> type of the parsed object
 */
public abstract class JacksonAbstractParser<T> extends JacksonBasicParser {

    /**
     * Get main field. Method can be used to get main field from ServerResult message.
     *
     * @return name of the main field
     */
    public abstract String getMainField();

    /**
     * Implements this method for getting parsed object.
     *
     * @param node node to parse
     * @return parsed object
     */
    protected abstract T parseTree(JsonNode node);
}
