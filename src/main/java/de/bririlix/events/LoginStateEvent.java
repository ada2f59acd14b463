package de.bririlix.events;

/**
 * Posted when the user logged in or out.
 */
public class LoginStateEvent {
}
