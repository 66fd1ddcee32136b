package tv.caldalin.android.sdk;

/**
 * A named string value.
 *
 */
public interface
NameValuePair
{
    /**
     * Neither the name nor the value is required to be non-null by this interface.
     */
    String getName();
    String getValue();
}
