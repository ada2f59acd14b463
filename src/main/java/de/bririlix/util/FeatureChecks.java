package de.bririlix.util;

import android.os.Build;

/**
 * Features that depend on the device.
 */
public final class FeatureChecks {

    private FeatureChecks() {
    }

    /**
     * The cast framework needs Android 5.
     */
    public static boolean isCastSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
