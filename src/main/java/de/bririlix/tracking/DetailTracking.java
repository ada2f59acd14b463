/*
 * Serializable wrapper of an origin string. toString returns the string itself, null included.
 */
package de.bririlix.tracking;

import java.io.Serializable;

/**
 * Where a details page was opened from, for the trackers.
 */
public class DetailTracking implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String origin;

    public DetailTracking(String origin) {
        this.origin = origin;
    }

    @Override
    public String toString() {
        return origin;
    }
}
