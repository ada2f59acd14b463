package de.bririlix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.bririlix.App;
import de.bririlix.data.db.FavoriteData;
import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.m.EventStore;
import de.bririlix.m.i.c.FavoriteEntity;
import de.bririlix.x.DateUtils;
import de.bririlix.x.ReminderScheduler;

import g.a.v.c_2;

import timber.log.Timber;

import java.util.List;

/**
 * On boot, schedules reminders again for stored favorites whose reminder is still ahead.
 */
public class FavoriteBootReceiver extends BroadcastReceiver {
    
    private Context context;
    
    private void scheduleReminders() {
        
        // The query completes asynchronously, so the callbacks may run after onReceive has
        // returned.
        EventStore.b(getDaoSession())
                .b(g.a.z.a_2.b())
                .a(io.reactivex.android.b.a_2.a())
                .a(new c_2<List<FavoriteEntity>>() {
                    @Override
                    public void onSuccess(List<FavoriteEntity> favorites) {
                        
                        for (FavoriteEntity favorite : favorites) {
                            
                            FavoriteData favoriteData = new FavoriteData(favorite);
            
                            // Skips a favorite when DateUtils.f is true for its end time, when its
                            // reminder time has passed, or when its type has no reminder.
                            if (DateUtils.f(favoriteData.getTimeend()) || System.currentTimeMillis() >= favoriteData.getReminderTime() ||
                                    favoriteData.getFavoriteType() == EFavoriteType.FAVORITE_NO_REMINDER) {
                                continue;
                            }
            
                            ReminderScheduler.a(context, favoriteData);
                        }
                    }
    
                    @Override
                    public void onError(Throwable error) {
                        Timber.b(error, "Error while receiving favorites list.");
                    }
                });
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Kept in a field because getDaoSession and the callback both need it. It is set only
            // for the boot action.
            this.context = context;
            scheduleReminders();
        }
    }
    
    private BroadcastDao getDaoSession() {
        
        // Returns null when the application object is not App.
        if (context.getApplicationContext() instanceof App) {
            return ((App) context.getApplicationContext()).i();
        }
        
        return null;
    }
}
