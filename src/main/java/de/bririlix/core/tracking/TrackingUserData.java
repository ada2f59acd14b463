/*
 * refresh logs the login state, reading ConnectionUtils at call time, so call it after the session
 * changes.
 */
package de.bririlix.core.tracking;

import de.bririlix.core.connection.ConnectionUtils;

import timber.log.Timber;

/**
 * What the trackers know of the user: logged in or not; it goes to the log.
 */
public final class TrackingUserData {

    private TrackingUserData() {
    }

    public static void refresh() {
        Timber.i("track user %s", ConnectionUtils.getSession() != null ? "logged in" : "logged out");
    }
}
