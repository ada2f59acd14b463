/*
 * Single callback with no arguments, called once login has succeeded.
 */
package de.bririlix.interfaces;

/**
 * Hears that the user logged in.
 */
public interface LoginListener {

    void onLoggedIn();
}
