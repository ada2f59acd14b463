package de.bririlix.store;

import android.database.Cursor;

import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.store.model.favorite.FavoriteBroadcast;
import de.bririlix.store.model.favorite.FavoriteEntity;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * The stored favorites, and those the app's earlier versions left in the table merkliste.
 */
public final class EventStore {

    private EventStore() {
    }

    public static Single<List<FavoriteEntity>> loadFavorites(final BroadcastDao dao) {
        return Single.fromCallable(new Callable<List<FavoriteEntity>>() {
            @Override
            public List<FavoriteEntity> call() {
                List<FavoriteEntity> favorites = new ArrayList<>();
                try (Cursor cursor = dao.getDatabase().rawQuery("SELECT asset_id, channel_id, title, channel_name, "
                        + "time_start, time_end, type FROM favorites ORDER BY time_start", null)) {
                    while (cursor.moveToNext()) {
                        favorites.add(new FavoriteEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getLong(4), cursor.getLong(5),
                                EFavoriteType.valueOf(cursor.getString(6))));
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
        dao.getDatabase().execSQL("INSERT OR REPLACE INTO favorites (asset_id, channel_id, title, channel_name, "
                        + "time_start, time_end, type) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{favorite.getAssetId(), favorite.getChannelId(), favorite.getTitle(),
                        favorite.getChannelName(), favorite.getTimeStart(), favorite.getTimeEnd(),
                        favorite.getType().name()});
    }

    /**
     * The favorites of the table merkliste; none when there is no such table.
     */
    public static Single<List<FavoriteBroadcast>> loadOldFavorites(final BroadcastDao dao) {
        return Single.fromCallable(new Callable<List<FavoriteBroadcast>>() {
            @Override
            public List<FavoriteBroadcast> call() {
                List<FavoriteBroadcast> favorites = new ArrayList<>();
                Database database = dao.getDatabase();
                try (Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                        new String[]{"merkliste"})) {
                    if (!tables.moveToFirst()) {
                        return favorites;
                    }
                }
                try (Cursor cursor = database.rawQuery("SELECT asset_id, channel_id, title, start_time, reminder "
                        + "FROM merkliste", null)) {
                    while (cursor.moveToNext()) {
                        favorites.add(new FavoriteBroadcast(cursor.getString(0), cursor.getString(1),
                                cursor.getString(2), cursor.getLong(3), cursor.getInt(4) != 0));
                    }
                }
                return favorites;
            }
        });
    }
}
