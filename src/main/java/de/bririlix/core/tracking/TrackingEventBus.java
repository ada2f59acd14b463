/*
 * Singleton that logs each posted event as one line with its type, screen and payload. The payload
 * is printed through TrackingPayload.toString.
 */
package de.bririlix.core.tracking;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/**
 * The tablet's tracked events; they go to the log.
 */
@Singleton
public class TrackingEventBus {

    public enum EventType {
        TIME_SELECTION_CHANGED, GRID_SELECTION_CHANGED
    }

    public enum Screen {
        TV_OVERVIEW, HIGHLIGHTS, MEDIALIBRARY, FAVORITES, PREMIUM
    }

    /**
     * Which promotion led to a screen.
     */
    public interface PromotionTracking {
    }

    @Inject
    public TrackingEventBus() {
    }

    public void post(EventType type, Screen screen, TrackingPayload payload) {
        Timber.i("track %s in %s: %s", type, screen, payload);
    }
}
