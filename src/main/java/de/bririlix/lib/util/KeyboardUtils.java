/*
 * Wraps the system InputMethodManager to hide or show the soft keyboard. Hiding needs a window
 * token, which is taken from whichever view holds focus.
 */
package de.bririlix.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Hides the keyboard of the dialog's window, or else of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity, Dialog dialog) {
        if (activity == null) {
            return;
        }
        // A dialog has its own window, so its focused view comes first. The activity's focus is
        // used when no dialog is given or nothing in the dialog has focus.
        View focus = dialog != null && dialog.getCurrentFocus() != null ? dialog.getCurrentFocus()
                : activity.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view, Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
