/*
 * Provides the single Otto bus; register, unregister and post must happen on the main thread.
 */
package com.renrerio.application;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.MAIN, "ApplicationBus");

    private BusProvider() {

    }

    public static Bus getInstance() {
        return BUS;
    }

}
