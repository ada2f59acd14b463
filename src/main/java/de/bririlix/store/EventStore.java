package de.bririlix.store;

import android.database.Cursor;

import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.store.model.favorite.FavoriteEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * The stored favorites.
 */
public final class EventStore {

    private EventStore() {
    }

    public static Single<List<FavoriteEntity>> loadFavorites(final BroadcastDao dao) {
        return Single.fromCallable(new Callable<List<FavoriteEntity>>() {
            @Override
            public List<FavoriteEntity> call() {
                List<FavoriteEntity> favorites = new ArrayList<>();
                try (Cursor cursor = dao.getDatabase().rawQuery("SELECT asset_id, title, channel_name, time_start, "
                        + "time_end, type FROM favorites ORDER BY time_start", null)) {
                    while (cursor.moveToNext()) {
                        favorites.add(new FavoriteEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                                cursor.getLong(3), cursor.getLong(4), EFavoriteType.valueOf(cursor.getString(5))));
                    }
                }
                return favorites;
            }
        });
    }

    /**
     * Stores the favorite, or replaces the one of the same asset.
     */
    public static void saveFavorite(BroadcastDao dao, FavoriteEntity favorite) {
        dao.getDatabase().execSQL("INSERT OR REPLACE INTO favorites (asset_id, title, channel_name, time_start, "
                        + "time_end, type) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{favorite.getAssetId(), favorite.getTitle(), favorite.getChannelName(),
                        favorite.getTimeStart(), favorite.getTimeEnd(), favorite.getType().name()});
    }
}
