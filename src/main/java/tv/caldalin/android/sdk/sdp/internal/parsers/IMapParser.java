/*
 * Contract: read an InputStream into a Map of K to V, or throw ParserException, IOException or
 * SdpException.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.SdpException;

public interface IMapParser<K,V> {
    Map<K,V> parse(InputStream inputStream) throws ParserException, IOException, SdpException;

}
