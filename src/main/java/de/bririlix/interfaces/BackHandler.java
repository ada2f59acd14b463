/*
 * A single callback for a screen that back returns to the front.
 */
package de.bririlix.interfaces;

/**
 * A screen that wants to know when back brought it to the front again.
 */
public interface BackHandler {

    void handleBack();
}
