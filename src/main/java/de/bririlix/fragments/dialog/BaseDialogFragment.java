/*
 * Inflates the layout a subclass names and offers a recursive reset of the error marks on its text
 * fields.
 */
package de.bririlix.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog whose content is the layout of getLayoutId().
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Removes the error marks of the dialog's text fields.
     */
    protected void clearErrors() {
        clearErrors(getView());
    }

    /**
     * Walks the hierarchy depth first, so every TextView subclass, edit fields and text buttons
     * included, gets its error cleared; a null view, as before the view exists, does nothing.
     */
    private static void clearErrors(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setError(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearErrors(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
