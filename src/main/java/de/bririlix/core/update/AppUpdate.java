/*
 * Constants for the store's update check; NO_UPDATE is the only result value.
 */
package de.bririlix.core.update;

/**
 * The store's update check.
 */
public final class AppUpdate {

    /** An update the user may take later. */
    public static final int FLEXIBLE = 0;

    /**
     * What the check found.
     */
    public enum Result {
        NO_UPDATE
    }

    private AppUpdate() {
    }
}
