package de.bririlix.enums;

/**
 * How a list is sorted: by time or by name.
 */
public enum ESortFilterType {
    CHRONOLOGICAL,
    ALPHABETICAL
}
