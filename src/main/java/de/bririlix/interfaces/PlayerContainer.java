/*
 * Single callback that stops whatever the implementing screen plays.
 */
package de.bririlix.interfaces;

/**
 * A screen that plays something, which has to stop when the app is left.
 */
public interface PlayerContainer {

    void stopPlayback();
}
