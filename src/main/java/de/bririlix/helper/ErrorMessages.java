/*
 * Maps an error to a message resource from the device's state alone.
 */
package de.bririlix.helper;

import android.content.Context;

import de.bririlix.R;
import de.bririlix.core.util.FlightModeUtils;

/**
 * The message of an error a screen met.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * Flight mode or no network say so; anything else is an unknown error.
     */
    public static int getMessageRes(Class<?> screen, Throwable error, Context context) {
        // Checked first because flight mode also leaves no network and would otherwise show the
        // offline message.
        if (FlightModeUtils.isFlightModeOn(context)) {
            return R.string.error_splash_flightmode;
        }
        return NetworkStatus.isConnected(context) ? R.string.error_splash_unknown : R.string.error_splash_offline;
    }
}
