/*
 * Static helpers that run raw SQL on the database behind a greenDAO BroadcastDao, over the tables
 * favorites, tracked_events and, when it exists, merkliste. The two favorite loads are wrapped in
 * Single.fromCallable, so their query runs only on subscription, on the scheduler the caller
 * chooses. The other methods run at once on the calling thread. Enums are stored by name() and
 * read back with valueOf, so renaming a constant makes the rows stored under the old name
 * unreadable.
 */
package de.bririlix.store;

import android.database.Cursor;

import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.store.model.favorite.FavoriteBroadcast;
import de.bririlix.store.model.favorite.FavoriteEntity;
import de.bririlix.store.model.favorite.TrackedEvent;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * The stored favorites, those the app's earlier versions left in the table merkliste, and the
 * recommendation events waiting to be sent.
 */
public final class EventStore {

    private EventStore() {
    }

    public static Single<List<FavoriteEntity>> loadFavorites(final BroadcastDao dao) {
        return Single.fromCallable(new Callable<List<FavoriteEntity>>() {
            @Override
            public List<FavoriteEntity> call() {
                List<FavoriteEntity> favorites = new ArrayList<>();
                // Sorted by start, earliest first. The column order matches the indexes read
                // below.
                try (Cursor cursor = dao.getDatabase().rawQuery("SELECT asset_id, channel_id, title, channel_name, "
                        + "time_start, time_end, type FROM favorites ORDER BY time_start", null)) {
                    while (cursor.moveToNext()) {
                        // valueOf throws for a type name that is not an EFavoriteType constant,
                        // and that makes the Single fail.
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
        // Arguments are bound in the order of the column list, and the type is written by its
        // name.
        dao.getDatabase().execSQL("INSERT OR REPLACE INTO favorites (asset_id, channel_id, title, channel_name, "
                        + "time_start, time_end, type) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{favorite.getAssetId(), favorite.getChannelId(), favorite.getTitle(),
                        favorite.getChannelName(), favorite.getTimeStart(), favorite.getTimeEnd(),
                        favorite.getType().name()});
    }

    /**
     * Stores the event; it gets its id then.
     */
    public static void saveTrackedEvent(BroadcastDao dao, TrackedEvent event) {
        // No id is bound, so the database assigns it. Location and action must not be null, since
        // name() is called on them, while a null origin is written as SQL NULL.
        dao.getDatabase().execSQL("INSERT INTO tracked_events (asset_id, location, action, timestamp, origin) "
                        + "VALUES (?, ?, ?, ?, ?)",
                new Object[]{event.getAssetId(), event.getLocation().name(), event.getAction().name(),
                        event.getTimestamp(), event.getOrigin() != null ? event.getOrigin().name() : null});
    }

    /**
     * The stored events, oldest first.
     */
    public static List<TrackedEvent> loadTrackedEvents(BroadcastDao dao) {
        List<TrackedEvent> events = new ArrayList<>();
        try (Cursor cursor = dao.getDatabase().rawQuery("SELECT id, asset_id, location, action, timestamp, origin "
                + "FROM tracked_events ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                events.add(new TrackedEvent(cursor.getLong(0), cursor.getString(1),
                        TrackedEvent.EventLocation.valueOf(cursor.getString(2)),
                        TrackedEvent.EventAction.valueOf(cursor.getString(3)), cursor.getLong(4),
                        cursor.isNull(5) ? null : TrackedEvent.EventOrigin.valueOf(cursor.getString(5))));
            }
        }
        return events;
    }

    /**
     * Runs one DELETE per id. An id that is not stored matches no row and is skipped without
     * error.
     */
    public static void deleteTrackedEvents(BroadcastDao dao, List<Long> ids) {
        for (Long id : ids) {
            dao.getDatabase().execSQL("DELETE FROM tracked_events WHERE id = ?", new Object[]{id});
        }
    }

    /**
     * Removes every event, whether it has been sent or not.
     */
    public static void clearTrackedEvents(BroadcastDao dao) {
        dao.getDatabase().execSQL("DELETE FROM tracked_events");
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
                // sqlite_master lists the database's tables. With no row for merkliste, the empty
                // list is returned before that table is queried.
                try (Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                        new String[]{"merkliste"})) {
                    if (!tables.moveToFirst()) {
                        return favorites;
                    }
                }
                // start_time is read as seconds, as FavoriteBroadcast expects, and reminder as an
                // integer where any nonzero value means true.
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
