/*
 * Contract for parsers that build a list of items from a JSON node and a string tag, possibly
 * throwing ParserException or SdpException.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;

public interface IArrayNodeParser<T> {
    List<T> parse(JsonNode node, String tag) throws ParserException, SdpException;
}
