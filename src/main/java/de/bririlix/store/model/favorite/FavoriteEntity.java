/*
 * Immutable favorite that EventStore reads from and writes to the favorites table.
 * FavoriteEnricher builds it from an old favorite, FavoriteLoader rebuilds it with the back end's
 * data, and BroadcastMapper copies its type onto the matching EPG broadcasts.
 */
package de.bririlix.store.model.favorite;

import de.bririlix.lib.enums.EFavoriteType;

/**
 * A stored favorite: the broadcast and how it is kept.
 */
public class FavoriteEntity {

    private final String assetId;
    private final String channelId;
    private final String title;
    /**
     * Null for a favorite built by FavoriteEnricher until FavoriteLoader finds its broadcast.
     */
    private final String channelName;
    private final long timeStart;
    private final long timeEnd;
    /**
     * Stored by its name, so a row can be read back only while that EFavoriteType constant exists.
     */
    private final EFavoriteType type;

    /**
     * Times in milliseconds.
     */
    public FavoriteEntity(String assetId, String channelId, String title, String channelName, long timeStart,
                          long timeEnd, EFavoriteType type) {
        this.assetId = assetId;
        this.channelId = channelId;
        this.title = title;
        this.channelName = channelName;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.type = type;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getChannelName() {
        return channelName;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public EFavoriteType getType() {
        return type;
    }
}
