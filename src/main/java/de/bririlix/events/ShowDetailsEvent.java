/*
 * Serializable event that carries what a details page needs: a media item, an optional asset, two
 * flags and tracking data. Every field is final and is set once in the five-argument constructor.
 * The four-argument constructor delegates to it with a null asset, so getAsset returns null for
 * events built that way.
 */
package de.bririlix.events;

import de.bririlix.lib.data.EPGPlayerMediaItem;
import de.bririlix.mvp.model.Asset;
import de.bririlix.tracking.DetailTracking;

import java.io.Serializable;

/**
 * Triggered, when details page should be opened.
 */
public class ShowDetailsEvent implements Serializable {

    private static final long serialVersionUID = 5702898848789542283L;

    private final EPGPlayerMediaItem mediaItem;

    private final boolean boolFirst;

    private final boolean boolSecond;

    private final Asset asset;

    private final DetailTracking tracking;

    public ShowDetailsEvent(EPGPlayerMediaItem mediaItem, boolean boolFirst, boolean boolSecond, DetailTracking tracking) {
        // The asset is null here, so readers of getAsset must handle null.
        this(mediaItem, null, boolFirst, boolSecond, tracking);
    }

    public ShowDetailsEvent(EPGPlayerMediaItem mediaItem, Asset asset, boolean boolFirst,
                            boolean boolSecond, DetailTracking tracking) {
        // No argument is checked, so any of the objects may arrive null.
        this.mediaItem = mediaItem;
        this.asset = asset;
        this.boolFirst = boolFirst;
        this.boolSecond = boolSecond;
        this.tracking = tracking;
    }

    /**
     * @return media item to show into details page
     */
    public EPGPlayerMediaItem getMediaItem() {
        return this.mediaItem;
    }

    public Asset getAsset() {
        return this.asset;
    }

    /**
     * @return additional tracking information send from the code origin of this event
     */
    public DetailTracking getTracking() {
        return this.tracking;
    }

    public boolean getBoolFirst() { return this.boolFirst; }

    public boolean getBoolSecond() { return this.boolSecond; }
}
