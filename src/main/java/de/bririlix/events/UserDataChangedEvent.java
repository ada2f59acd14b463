package de.bririlix.events;

/**
 * Posted when the logged-in user's data changed.
 */
public class UserDataChangedEvent {
}
