/*
 * Immutable recommendation event. It is built without an id, saved by EventStore.saveTrackedEvent,
 * and read back by loadTrackedEvents with the id the database gave it. deleteTrackedEvents then
 * takes those ids. The three enums are stored by their names.
 */
package de.bririlix.store.model.favorite;

/**
 * One stored recommendation event: which asset, where, what was done with it, and when.
 */
public class TrackedEvent {

    public enum EventLocation {
        START, EPG, DETAILS, SEARCH
    }

    public enum EventAction {
        VIEW, FAVORITE, PLAY
    }

    public enum EventOrigin {
        RECOMMENDATION, SEARCH
    }

    /**
     * Boxed so that null can stand for an event not stored yet. Saving ignores it.
     */
    private final Long id;
    private final String assetId;
    private final EventLocation location;
    private final EventAction action;
    private final long timestamp;
    /**
     * The only optional part: EventStore calls name() on location and action, but writes a null
     * origin as NULL.
     */
    private final EventOrigin origin;

    /**
     * A new event, not stored yet; the timestamp in seconds, the origin may be null.
     */
    public TrackedEvent(String assetId, EventLocation location, EventAction action, long timestamp,
                        EventOrigin origin) {
        this(null, assetId, location, action, timestamp, origin);
    }

    public TrackedEvent(Long id, String assetId, EventLocation location, EventAction action, long timestamp,
                        EventOrigin origin) {
        this.id = id;
        this.assetId = assetId;
        this.location = location;
        this.action = action;
        this.timestamp = timestamp;
        this.origin = origin;
    }

    /**
     * The id in the store; null until stored.
     */
    public Long getId() {
        return id;
    }

    public String getAssetId() {
        return assetId;
    }

    public EventLocation getLocation() {
        return location;
    }

    public EventAction getAction() {
        return action;
    }

    /**
     * In seconds.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public EventOrigin getOrigin() {
        return origin;
    }
}
