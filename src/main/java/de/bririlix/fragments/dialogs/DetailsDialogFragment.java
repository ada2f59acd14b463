/*
 * Forwards a successful login to an optional listener set from outside.
 */
package de.bririlix.fragments.dialogs;

import de.bririlix.interfaces.LoginListener;

/**
 * The tablet's dialog of an item; given no item, it is the login, whose success the listener hears.
 */
public class DetailsDialogFragment extends LoginDialogFragment {

    private LoginListener loginListener;

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    protected void onLoggedIn() {
        // Without a listener the login still completes and the dialog closes.
        if (loginListener != null) {
            loginListener.onLoggedIn();
        }
    }
}
