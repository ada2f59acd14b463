/*
 * RxJava function that maps each FavoriteBroadcast to a FavoriteEntity.
 */
package de.bririlix.mapper;

import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.store.model.favorite.FavoriteBroadcast;
import de.bririlix.store.model.favorite.FavoriteEntity;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;

/**
 * Turns a favorite of the earlier versions into a favorite of the store; the end and the channel's
 * name are not known yet.
 */
public class FavoriteEnricher implements Function<FavoriteBroadcast, FavoriteEntity> {

    @Override
    public FavoriteEntity apply(FavoriteBroadcast favorite) {
        // The old favorite holds seconds and the entity holds milliseconds: 1500000000 becomes
        // 1500000000000.
        long start = TimeUnit.SECONDS.toMillis(favorite.getStartTime());
        // The start is used for both start and end, and the channel name stays null.
        // FavoriteLoader replaces these when the back end still has the broadcast. The reminder
        // flag picks the type.
        return new FavoriteEntity(favorite.getAssetId(), favorite.getChannelId(), favorite.getTitle(), null, start,
                start, favorite.hasReminder() ? EFavoriteType.FAVORITE_WITH_REMINDER : EFavoriteType.FAVORITE_NO_REMINDER);
    }
}
