/*
 * Base fragment that holds the NavigationCallbacks given to setHost. Subclasses read the protected
 * field, which stays null until setHost is called.
 */
package de.bririlix.ui.common;

import androidx.fragment.app.Fragment;

import de.bririlix.interfaces.NavigationCallbacks;

/**
 * A screen that is given the home activity's navigation when it is attached.
 */
public abstract class ActivityAwareFragment extends Fragment {

    protected NavigationCallbacks host;

    public void setHost(NavigationCallbacks host) {
        this.host = host;
    }
}
