/*
 * A do-nothing IEventListener that stores the given Android Context and ignores every onAuth call.
 */
package tv.caldalin.android.sdk.sdp.internal;

import android.content.Context;

import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;

public class DefaultEventListener implements IEventListener {
    private Context context;

    public DefaultEventListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAuth(ServiceAccount serviceAccount){}
}
