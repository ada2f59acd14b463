/*
 * Answers device-dependent feature questions from the Android API level; the cast and background
 * checks split at Android 5 (API 21), so exactly one of them is true.
 */
package de.bririlix.helper;

import android.os.Build;

import de.bririlix.core.update.AppUpdate;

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

    /**
     * How the store's update check runs.
     */
    public static int getConfigOption() {
        // The same option on every device.
        return AppUpdate.FLEXIBLE;
    }

    /**
     * Devices before Android 5 spare the splash's background picture.
     */
    public static boolean isBackgroundHidden() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
