/*
 * Always returns a new LoginDialogFragment; the mode and source arguments are not used.
 */
package de.bririlix.fragments.dialogs;

import de.bririlix.core.tracking.MixpanelTracker;

/**
 * Makes the phone's login dialog.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * The login dialog, whatever mode and source are given (both may be null).
     */
    public static LoginDialogFragment create(DetailDialogFragment.Mode mode, MixpanelTracker.TrackingSource source) {
        return new LoginDialogFragment();
    }
}
