/*
 * Event carrying the SDK Device object that its subscriber acts on.
 */
package tv.caldalin.android.lime.mobile.event;

import tv.caldalin.android.sdk.sdp.objects.Device;

public class RemoveFromGroupEvent {
    public Device device;
    public RemoveFromGroupEvent(Device device){
        this.device = device;
    }
}
