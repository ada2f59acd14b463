/*
 * Carries no data; subscribers learn only that a save happened.
 */
package de.bririlix.events;

/**
 * Posted when the selection of my channels was saved.
 */
public class MyChannelsSavedEvent {

    public MyChannelsSavedEvent(boolean saved) {
    }
}
