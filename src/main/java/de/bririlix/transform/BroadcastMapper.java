/*
 * RxJava function that loads every stored favorite once, indexes them by asset id, and sets the
 * favorite type on each matching broadcast of the channels. It changes the broadcasts in place and
 * returns the same list.
 */
package de.bririlix.transform;

import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.store.EventStore;
import de.bririlix.store.model.favorite.FavoriteEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Function;

/**
 * Marks the loaded broadcasts that are stored favorites with their favorite type.
 */
public class BroadcastMapper implements Function<List<DOEPGChannel>, List<DOEPGChannel>> {

    private final BroadcastDao dao;

    public BroadcastMapper(BroadcastDao dao) {
        this.dao = dao;
    }

    @Override
    public List<DOEPGChannel> apply(List<DOEPGChannel> channels) {
        Map<String, FavoriteEntity> favorites = new HashMap<>();
        // blockingGet runs the query on the calling thread. If two favorites share an asset id,
        // the one with the later start is put last and wins.
        for (FavoriteEntity favorite : EventStore.loadFavorites(dao).blockingGet()) {
            favorites.put(favorite.getAssetId(), favorite);
        }
        for (DOEPGChannel channel : channels) {
            for (DOBroadcastEntity broadcast : channel.getBroadcastList()) {
                FavoriteEntity favorite = favorites.get(broadcast.getAssetId());
                // A broadcast with no favorite keeps its type as it was; it is not reset.
                if (favorite != null) {
                    broadcast.setFavoriteType(favorite.getType());
                }
            }
        }
        return channels;
    }
}
