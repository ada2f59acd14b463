package de.bririlix.fragments.dialogs;

import de.bririlix.fragments.dialog.BaseDialogFragment;

/**
 * The phone's dialogs that ask the user for something.
 */
public abstract class DetailDialogFragment extends BaseDialogFragment {

    /**
     * What such a dialog asks for.
     */
    public enum Mode {
    }
}
