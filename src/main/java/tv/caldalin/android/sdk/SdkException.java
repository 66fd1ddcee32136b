/*
 * Checked SDK exception. Its four constructors mirror Exception's: message, message with cause,
 * cause only, or nothing.
 */
package tv.caldalin.android.sdk;

public class
SdkException
extends Exception
{
    public SdkException(final String s) {
        super(s);
    }

    public SdkException(final String s, final Throwable cause) {
        super(s, cause);
    }

    public SdkException(final Throwable cause) {
        super(cause);
    }

    public SdkException() {
        super();
    }
}
