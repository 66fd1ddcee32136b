/*
 * Otto bus named "service". ThreadEnforcer.ANY lets posting and registering happen on any thread,
 * not just the main one.
 */
package tv.caldalin.android.lime.mobile.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The bus for events between background services; they post from their own threads.
 */
public class ServiceBus extends Bus {

    public ServiceBus() {
        super(ThreadEnforcer.ANY, "service");
    }
}
