/*
 * Switches the drawer and its toolbar toggle together, so the two always agree.
 */
package de.bririlix.navigation;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Opens the navigation drawer for the screens that have it and shows its button in the toolbar.
 */
public class DrawerController {

    private final DrawerLayout drawerLayout;
    private final ActionBarDrawerToggle toggle;

    public DrawerController(DrawerLayout drawerLayout, ActionBarDrawerToggle toggle) {
        this.drawerLayout = drawerLayout;
        this.toggle = toggle;
    }

    public void setEnabled(boolean enabled) {
        // Disabling locks the drawer closed, so the user cannot open it.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.setDrawerIndicatorEnabled(enabled);
        // syncState redraws the toggle's indicator to match the drawer after the change.
        toggle.syncState();
    }
}
