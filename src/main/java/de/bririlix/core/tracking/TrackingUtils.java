/*
 * Static hook that records the premium flag as one info log line.
 */
package de.bririlix.core.tracking;

import android.content.Context;

import timber.log.Timber;

/**
 * Tracking state shared by the trackers; it goes to the log.
 */
public final class TrackingUtils {

    private TrackingUtils() {
    }

    public static void setPremium(Context context, boolean premium) {
        Timber.i("track premium %b", premium);
    }
}
