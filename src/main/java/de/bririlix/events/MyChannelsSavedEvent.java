package de.bririlix.events;

/**
 * Posted when the selection of my channels was saved.
 */
public class MyChannelsSavedEvent {

    private final boolean saved;

    public MyChannelsSavedEvent(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }
}
