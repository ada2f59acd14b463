package de.bririlix.lib.enums;

/**
 * How a broadcast is kept as a favorite.
 */
public enum EFavoriteType {
    FAVORITE_NO_REMINDER
}
