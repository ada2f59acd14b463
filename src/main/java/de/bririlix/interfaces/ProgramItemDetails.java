package de.bririlix.interfaces;

/**
 * The program item a login is asked for.
 */
public interface ProgramItemDetails {
}
