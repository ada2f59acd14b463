/*
 * Starts the login by showing the dialog DialogFactory builds from two null arguments, in the
 * activity's support fragment manager and with no tag.
 */
package de.bririlix.utils;

import androidx.fragment.app.FragmentActivity;

import de.bririlix.fragments.dialogs.DialogFactory;

/**
 * Starts the login.
 */
public final class LoginUtils {

    private LoginUtils() {
    }

    public static void startLogin(FragmentActivity activity) {
        DialogFactory.create(null, null).show(activity.getSupportFragmentManager(), null);
    }
}
