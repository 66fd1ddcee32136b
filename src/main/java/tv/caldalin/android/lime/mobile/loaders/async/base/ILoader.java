/*
 * Lets callers read the SDK exception and the general exception a loader holds.
 */
package tv.caldalin.android.lime.mobile.loaders.async.base;

import tv.caldalin.android.sdk.SdkException;

public interface ILoader {
    SdkException getSdkException();

    Exception getException();
}
