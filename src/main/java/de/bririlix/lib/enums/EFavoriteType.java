/*
 * Two ways of keeping a favorite that differ only by the reminder.
 */
package de.bririlix.lib.enums;

/**
 * How a broadcast is kept as a favorite: with or without a reminder before it starts.
 */
public enum EFavoriteType {
    FAVORITE_NO_REMINDER,
    FAVORITE_WITH_REMINDER
}
