/*
 * One Otto bus for the whole process; with its default setting, it only accepts calls from the
 * main thread.
 */
package de.bririlix.bus;

import com.squareup.otto.Bus;

/**
 * The app's one event bus.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
