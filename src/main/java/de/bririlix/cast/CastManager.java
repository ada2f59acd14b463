/*
 * Static entry points for cast: the availability check delegates to CastUtil, and the route button
 * gets its dialogs from CastDialogFactory.
 */
package de.bririlix.cast;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

/**
 * The app's cast button: available when Play Services and the cast framework are.
 */
public final class CastManager {

    private CastManager() {
    }

    public static boolean isCastAvailable(Context context) {
        return CastUtil.isCastAvailable(context);
    }

    public static void setupMediaRouteButton(MediaRouteButton button) {
        button.setDialogFactory(new CastDialogFactory());
    }
}
