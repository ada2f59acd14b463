/*
 * Reads the installed app's version code from the package manager.
 */
package de.bririlix.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app as the store knows it.
 */
public final class GooglePlayUtils {

    private GooglePlayUtils() {
    }

    /**
     * The installed version's code; 0 if the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With 0 returned, any positive minimum version code counts as newer than the
            // installed one.
            return 0;
        }
    }
}
