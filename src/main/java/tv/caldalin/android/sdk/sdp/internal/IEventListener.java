/*
 * Declares a single callback, onAuth, which receives a ServiceAccount.
 */
package tv.caldalin.android.sdk.sdp.internal;

import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;

public interface IEventListener {
    void onAuth(ServiceAccount serviceAccount);
}
