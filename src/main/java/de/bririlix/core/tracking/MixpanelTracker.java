/*
 * Singleton that writes each tracking call as one info log line. Injected code gets it from Dagger
 * and other code from getInstance. Both reach the same instance because the component scopes it
 * @Singleton.
 */
package de.bririlix.core.tracking;

import de.bririlix.App;
import de.bririlix.lib.data.clientservice.DOCSUser;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/**
 * Tracks the app's usage; the events go to the log.
 */
@Singleton
public class MixpanelTracker {

    /**
     * The screen an event comes from.
     */
    public enum TrackingSource {
        VIDEO_PLAYER, GALLERY
    }

    public enum TrackingEvent {
        PREROLL_STARTED, PREROLL_ENDED, TRAILER_STARTED, TRAILER_ENDED
    }

    @Inject
    public MixpanelTracker() {
    }

    /**
     * The app's tracker, for the places that are not injected.
     */
    public static MixpanelTracker getInstance() {
        // Needs the app component, so it can't be called before the component is built.
        return App.getAppComponent().mixpanelTracker();
    }

    public void track(TrackingSource source) {
        Timber.i("track %s", source);
    }

    public void trackScreen(TrackingSource source, TimeSelectionEvent event) {
        // The event's toString supplies the asset, the title and any optional parts that were set.
        Timber.i("track screen %s: %s", source, event);
    }

    public void trackEvent(TrackingEvent trackingEvent, TrackingSource source, TimeSelectionEvent event) {
        Timber.i("track %s in %s: %s", trackingEvent, source, event);
    }

    public void onPrerollStarted() {
        Timber.i("track pre-roll started");
    }

    public void onTrailerStarted() {
        Timber.i("track trailer started");
    }

    public void updateUser(DOCSUser user) {
        // user is dereferenced at once, so a null user throws NullPointerException.
        Timber.i("track user %d", user.getUserId());
    }

    public void trackSelectedChannelCount(int count) {
        Timber.i("track selected channel count %d", count);
    }
}
