/*
 * Holds the pair of EPG player items for the current slot and the one after it, as two mutable
 * references that callers read and replace through plain getters and setters. The no-argument
 * constructor leaves both slots null.
 */
package de.bririlix.data;

import de.bririlix.lib.data.EPGPlayerMediaItem;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EPGLiveItem {
    private EPGPlayerMediaItem liveItem;
    private EPGPlayerMediaItem nextItem;

    public EPGLiveItem(EPGPlayerMediaItem liveItem, EPGPlayerMediaItem nextItem) {
        this.liveItem = liveItem;
        this.nextItem = nextItem;
    }

    public final EPGPlayerMediaItem getLiveItem() {
        return this.liveItem;
    }

    public final EPGPlayerMediaItem getNextItem() {
        return this.nextItem;
    }

    // Default-argument constructor: bits in the mask select which arguments fall back to null
    public EPGLiveItem(EPGPlayerMediaItem liveItem, EPGPlayerMediaItem nextItem, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : liveItem, (mask & 2) != 0 ? null : nextItem);
    }

    public EPGLiveItem() {
        // Mask 3 has both bit 1 and bit 2 set, so both arguments are replaced by null.
        this(null, null, 3, null);
    }

    public final void setLiveItem(EPGPlayerMediaItem liveItem) {
        this.liveItem = liveItem;
    }

    public final void setNextItem(EPGPlayerMediaItem nextItem) {
        this.nextItem = nextItem;
    }
}
