/*
 * Offers a static factory for the player's details dialog; it returns a new fragment with no
 * arguments bundle, so all behaviour comes from DetailsDialogFragment.
 */
package de.bririlix.fragments.dialogs;

import de.bririlix.core.tracking.TrackingEventBus;

/**
 * The details dialog the player opens; the tablet's login when it has no item.
 */
public class PlayerDetailsDialogFragment extends DetailsDialogFragment {

    public static PlayerDetailsDialogFragment newInstance(EpgDetailsDialogFragment.EpgItem item,
                                                          TrackingEventBus.PromotionTracking tracking) {
        return new PlayerDetailsDialogFragment();
    }
}
