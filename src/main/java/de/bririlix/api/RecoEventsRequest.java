/*
 * Converts tracked events into a request body ready for serialization. Each TrackedEvent is copied
 * into an Event, with its location, action and origin stored as enum names, and the events keep
 * the input order.
 */
package de.bririlix.api;

import de.bririlix.store.model.favorite.TrackedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The body that sends recommendation events: the kind of device and the events.
 */
public class RecoEventsRequest {

    static class Event {
        final String assetId;
        final String location;
        final String action;
        final long timestamp;
        final String origin;

        Event(TrackedEvent event) {
            assetId = event.getAssetId();
            location = event.getLocation().name();
            action = event.getAction().name();
            timestamp = event.getTimestamp();
            // A missing origin stays null; location and action must not be null, since name() is
            // called on them directly.
            origin = event.getOrigin() != null ? event.getOrigin().name() : null;
        }
    }

    final String device;
    final List<Event> events = new ArrayList<>();

    public RecoEventsRequest(String device, List<TrackedEvent> trackedEvents) {
        this.device = device;
        for (TrackedEvent event : trackedEvents) {
            events.add(new Event(event));
        }
    }
}
