/*
 * Builds a TimeSelectionEvent from an asset's id and title.
 */
package de.bririlix.util;

import de.bririlix.core.tracking.TimeSelectionEvent;
import de.bririlix.mvp.model.Asset;

/**
 * Makes the tracking data of an asset.
 */
public final class TrackingDataFactory {

    private TrackingDataFactory() {
    }

    public static TimeSelectionEvent createEvent(Asset asset) {
        // A null asset still yields an event, with null id and title, so the result is never null.
        return asset != null ? new TimeSelectionEvent(asset.getAssetId(), asset.getTitle())
                : new TimeSelectionEvent(null, null);
    }
}
