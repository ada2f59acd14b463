/*
 * Contract between the phone's screens and the home activity: a settable back-handled flag, a way
 * back to the overview, and opening the detail dialog with the program item, login flag, mode,
 * media item and tracking source.
 */
package de.bririlix.interfaces;

import de.bririlix.core.tracking.MixpanelTracker;
import de.bririlix.fragments.dialogs.DetailDialogFragment;
import de.bririlix.lib.data.EPGPlayerMediaItem;

/**
 * What the phone's screens ask of the home activity.
 */
public interface NavigationCallbacks {

    boolean isBackHandled();

    void setBackHandled(boolean handled);

    void goToOverview();

    void showDialogFragment(ProgramItemDetails details, boolean login, DetailDialogFragment.Mode mode,
                            EPGPlayerMediaItem item, MixpanelTracker.TrackingSource source);
}
