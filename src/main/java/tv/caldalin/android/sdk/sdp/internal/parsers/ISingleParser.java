/*
 * Common contract: read an InputStream into one value of T, or throw ParserException, SdpException
 * or IOException.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import java.io.IOException;
import java.io.InputStream;

import tv.caldalin.android.sdk.sdp.SdpException;

public interface ISingleParser<T> {

    T parse(InputStream inputStream) throws ParserException, SdpException, IOException;

}
