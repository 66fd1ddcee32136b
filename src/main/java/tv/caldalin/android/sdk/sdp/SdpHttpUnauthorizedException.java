/*
 * Unauthorized-response error. One constructor reads the server's JSON error body from a stream
 * and raises a fully built instance of this type.
 */
package tv.caldalin.android.sdk.sdp;

import java.io.IOException;
import java.io.InputStream;

import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserFactory;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public class SdpHttpUnauthorizedException extends SdpException {

	public SdpHttpUnauthorizedException() {
	}

	public SdpHttpUnauthorizedException(Integer code, String message) {
		super(code, message);
	}

	public SdpHttpUnauthorizedException(String message) {
		super(message);
	}

	public SdpHttpUnauthorizedException(Throwable cause) {
		super(cause);
	}

	public SdpHttpUnauthorizedException(BasicResponse errorResponse) {
		super(errorResponse);
	}

	/**
	 * This constructor never completes normally. It parses the body and throws a new exception
	 * built from the parsed error, so the object being constructed is discarded. A parse or I/O
	 * failure surfaces as ParserException or IOException instead.
	 */
	public SdpHttpUnauthorizedException(final InputStream data) throws SdpException, ParserException, IOException {
		try {
			BasicResponse serverError = ParserFactory.getParserFactory("json").getErrorCommonResponseParser().parse(data);
			throw new SdpHttpUnauthorizedException(serverError);
		} finally {
			// The stream is closed here whether parsing succeeds or fails, so callers need not
			// close it.
			IOUtils.closeQuietly(data);
		}
	}
}
