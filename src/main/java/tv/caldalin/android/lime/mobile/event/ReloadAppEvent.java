/*
 * Event holding a Context reference, which stays alive as long as the event does.
 */
package tv.caldalin.android.lime.mobile.event;

import android.content.Context;

public class ReloadAppEvent {

    public ReloadAppEvent(Context context) {
        this.context = context;
    }

    public Context context;
}
