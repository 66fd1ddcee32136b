/*
 * An SdkException subtype that carries only a message, raised by the parsers when a response has
 * the wrong structure.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.SdkException;

/**
 * Thrown by the parsers when a response does not have the expected shape (e.g. the root is not an
 * object, or a list field is not an array).
 */
public class ParserException extends SdkException {

    public ParserException(String message) {
        super(message);
    }
}
