package de.bririlix.core.tracking;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/**
 * Tracks the app's usage; the events go to the log.
 */
@Singleton
public class MixpanelTracker {

    @Inject
    public MixpanelTracker() {
    }

    public void trackSelectedChannelCount(int count) {
        Timber.i("track selected channel count %d", count);
    }
}
