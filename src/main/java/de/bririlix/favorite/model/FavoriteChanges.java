/*
 * Holds the map it was given and returns that same reference, so changes made through either are
 * seen by both.
 */
package de.bririlix.favorite.model;

import de.bririlix.lib.enums.EFavoriteType;

import java.util.Map;

/**
 * Favorites that changed: the new type by asset id.
 */
public class FavoriteChanges {

    private final Map<String, EFavoriteType> changedFavorites;

    public FavoriteChanges(Map<String, EFavoriteType> changedFavorites) {
        this.changedFavorites = changedFavorites;
    }

    public Map<String, EFavoriteType> getChangedFavorites() {
        return changedFavorites;
    }
}
