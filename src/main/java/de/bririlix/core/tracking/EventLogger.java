/*
 * Static logging hooks; logLoginState works out the state from whether ConnectionUtils holds a
 * session.
 */
package de.bririlix.core.tracking;

import android.content.Context;

import de.bririlix.core.connection.ConnectionUtils;
import de.infonline.lib.IOLEventType;

import timber.log.Timber;

/**
 * Reach measurement (INFOnline); the events go to the log.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logPremiumStatus(Context context, boolean premium) {
        Timber.i("premium %b", premium);
    }

    public static void logLoginState() {
        // Reads the session at call time, so call it after setSession for the log to show the new
        // state.
        Timber.i("login state %s", ConnectionUtils.getSession() != null ? "logged in" : "logged out");
    }

    public static void logEvent(IOLEventType type, String code) {
        Timber.i("IOL %s %s", type, code);
    }
}
