/*
 * Contract for parsers that build one item from a JSON node and a string tag, possibly throwing
 * ParserException or SdpException.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;

public interface IElementNodeParser<T> {

    T parse(JsonNode node, String tag) throws ParserException, SdpException;

}
