/*
 * Eager singleton that turns page views and events into info log lines. track unpacks a
 * TrackingAction into its category, its action and its current label.
 */
package de.bririlix.core.tracking;

import timber.log.Timber;

/**
 * Page and event analytics; the events go to the log.
 */
public final class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackPage(String page) {
        Timber.i("page %s", page);
    }

    public void track(TrackingAction action) {
        // The label is whatever was last set on that enum constant, or an empty string.
        trackEvent(action.getCategory(), action.getAction(), action.getLabel());
    }

    public void trackEvent(String category, String action, String label) {
        Timber.i("event %s/%s: %s", category, action, label);
    }
}
