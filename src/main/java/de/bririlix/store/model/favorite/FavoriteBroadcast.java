/*
 * Immutable row of merkliste, read by EventStore.loadOldFavorites and turned into a FavoriteEntity
 * by FavoriteEnricher, which converts the start from seconds to milliseconds.
 */
package de.bririlix.store.model.favorite;

/**
 * A favorite as the app's earlier versions kept it, in the table merkliste.
 */
public class FavoriteBroadcast {

    private final String assetId;
    private final String channelId;
    private final String title;
    private final long startTime;
    /**
     * FavoriteEnricher maps this flag to a type with or without a reminder.
     */
    private final boolean reminder;

    /**
     * The start time in seconds.
     */
    public FavoriteBroadcast(String assetId, String channelId, String title, long startTime, boolean reminder) {
        this.assetId = assetId;
        this.channelId = channelId;
        this.title = title;
        this.startTime = startTime;
        this.reminder = reminder;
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

    /**
     * In seconds.
     */
    public long getStartTime() {
        return startTime;
    }

    public boolean hasReminder() {
        return reminder;
    }
}
