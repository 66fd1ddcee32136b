/*
 * Payload-free event; receivers act on its type and get no data.
 */
package tv.caldalin.android.lime.mobile.event;

public class StopPlayerEvent {

    public StopPlayerEvent() {

    }
}
