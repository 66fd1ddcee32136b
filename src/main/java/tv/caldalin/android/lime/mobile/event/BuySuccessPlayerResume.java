/*
 * Payload-free event whose subscribers react to its class type alone.
 */
package tv.caldalin.android.lime.mobile.event;

public class BuySuccessPlayerResume {
}
