/*
 * Reads the global airplane-mode setting.
 */
package de.bririlix.core.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the device is in flight mode.
 */
public final class FlightModeUtils {

    private FlightModeUtils() {
    }

    public static boolean isFlightModeOn(Context context) {
        // Defaults to 0, meaning off, when the setting is absent; any nonzero value counts as on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
