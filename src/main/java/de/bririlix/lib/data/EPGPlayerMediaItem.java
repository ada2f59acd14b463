/*
 * Describes one programme-guide broadcast through read-only accessors and is Serializable so it
 * can be stored or passed whole; NOT_SET (-1) is the unset sentinel.
 */
package de.bririlix.lib.data;

import java.io.Serializable;

/**
 * Data Object for EPG Information
 */
public interface EPGPlayerMediaItem extends Serializable {

    /**
     * Not Set.
     */
    int NOT_SET = -1;

    String getAssetId();

    String getTrackingId();

    String getBroadcastTitle();

    long getTimeStartInMillis();

    long getTimeEndInMillis();

    String getBroadcasterId();

    String getBroadcasterName();

    Companion COMPANION = Companion.INSTANCE;

    final class Companion {
        static final Companion INSTANCE = new Companion();

        @SuppressWarnings("ConstantName")
        public static final int NOT_SET = EPGPlayerMediaItem.NOT_SET;

        private Companion() {
        }
    }
}
