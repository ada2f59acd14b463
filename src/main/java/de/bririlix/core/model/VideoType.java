/*
 * Single-value enum with a lookup by ordinal.
 */
package de.bririlix.core.model;

/**
 * What a video is played as.
 */
public enum VideoType {
    TRAILER;

    /**
     * The type of the given ordinal.
     */
    public static VideoType from(int ordinal) {
        // Only ordinal 0 exists; any other value throws ArrayIndexOutOfBoundsException.
        return values()[ordinal];
    }
}
