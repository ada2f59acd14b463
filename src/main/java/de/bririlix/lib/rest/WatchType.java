/*
 * Two watch modes, with a lookup from their exact names back to the constants.
 */
package de.bririlix.lib.rest;

/**
 * How a stream is watched: live, or from the start of the broadcast.
 */
public enum WatchType {
    LIVE,
    RESTART;

    /**
     * The type of the name; null for an unknown or empty one.
     */
    public static WatchType fromValue(String value) {
        // The comparison is case-sensitive: "LIVE" matches, but "live" or null gives null.
        for (WatchType type : values()) {
            if (type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
