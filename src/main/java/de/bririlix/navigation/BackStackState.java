/*
 * Names the two outcomes of a back press in place of a bare boolean.
 */
package de.bririlix.navigation;

/**
 * Whether a back press took a screen off the back stack.
 */
public enum BackStackState {
    NOT_POPPED,
    POPPED
}
