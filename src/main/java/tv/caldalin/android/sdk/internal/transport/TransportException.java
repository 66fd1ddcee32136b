/*
 * Wraps a transport failure, either a caught exception or a status text such as "404: Not Found",
 * as an SdkException.
 */
package tv.caldalin.android.sdk.internal.transport;

import tv.caldalin.android.sdk.SdkException;

public class TransportException extends SdkException {

    public TransportException(Exception e) {
        super(e);

    }

    public TransportException(String message) {
        super(message);
    }
}
