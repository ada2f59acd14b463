package de.bririlix.player;

/**
 * A player that asked for an asset to be opened.
 */
public interface PlayerCallback {
}
