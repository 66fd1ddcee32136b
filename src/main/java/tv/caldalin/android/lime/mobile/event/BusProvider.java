/*
 * Holds two process-wide Otto buses, built once when the class loads. instanceBus and
 * getInstanceBus expose the same object, while getInstanceServiceBus returns the separate
 * ServiceBus.
 */
package tv.caldalin.android.lime.mobile.event;

import com.squareup.otto.Bus;

public final class BusProvider {
    private static final Bus BUS = new Bus();
    private static final ServiceBus SERVICE_BUS = new ServiceBus();
    public static final Bus instanceBus = BUS;

    public static Bus getInstanceBus() {
        return BUS;
    }

    public static Bus getInstanceServiceBus() {
        return SERVICE_BUS;
    }

    private BusProvider() {
    }
}
