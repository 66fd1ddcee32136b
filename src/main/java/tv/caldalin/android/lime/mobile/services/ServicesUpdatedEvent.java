/*
 * Event that carries a callback receiving an error flag and an error message.
 */
package tv.caldalin.android.lime.mobile.services;

public class ServicesUpdatedEvent {
    public Callback callback;

    public interface Callback {
        void onResult(boolean err, String errString);
    }
}
