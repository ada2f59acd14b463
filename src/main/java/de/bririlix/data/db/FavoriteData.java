/*
 * Read-only view over a FavoriteEntity that passes its fields through and adds the time its
 * reminder is due.
 */
package de.bririlix.data.db;

import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.store.model.favorite.FavoriteEntity;

import java.util.concurrent.TimeUnit;

/**
 * A favorite as its reminder sees it.
 */
public class FavoriteData {

    /**
     * How long before the broadcast the reminder comes.
     */
    private static final long REMINDER_LEAD = TimeUnit.MINUTES.toMillis(5);

    /**
     * The entity is read on every call, so any change to it shows up here.
     */
    private final FavoriteEntity favorite;

    public FavoriteData(FavoriteEntity favorite) {
        this.favorite = favorite;
    }

    public String getAssetId() {
        return favorite.getAssetId();
    }

    public String getTitle() {
        return favorite.getTitle();
    }

    public String getChannelName() {
        return favorite.getChannelName();
    }

    public long getTimestart() {
        return favorite.getTimeStart();
    }

    public long getTimeend() {
        return favorite.getTimeEnd();
    }

    public long getReminderTime() {
        // Start minus 300,000 ms. A broadcast starting at 1,000,000 ms gets its reminder at
        // 700,000 ms.
        return favorite.getTimeStart() - REMINDER_LEAD;
    }

    public EFavoriteType getFavoriteType() {
        return favorite.getType();
    }
}
