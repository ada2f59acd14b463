package de.bririlix.fragments.dialogs;

/**
 * The details dialog of an EPG entry.
 */
public class EpgDetailsDialogFragment extends DetailsDialogFragment {

    /**
     * An EPG entry a dialog is opened for.
     */
    public interface EpgItem {
    }
}
