/*
 * Contract for building a Map of K to V from an already parsed Jackson JsonNode plus a String key,
 * rather than from a raw stream.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.SdpException;

public interface IMapNodeParser<K,V> {

    Map<K,V> parse(JsonNode node, String key) throws ParserException, IOException, SdpException;
}
