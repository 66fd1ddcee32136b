/*
 * Common contract: read an InputStream into a List of T, or throw ParserException, IOException or
 * SdpException.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import tv.caldalin.android.sdk.sdp.SdpException;

public interface IListParser<T> {

    List<T> parse(InputStream inputStream) throws ParserException, IOException, SdpException;

}
