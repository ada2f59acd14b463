/*
 * After the device finishes booting, reloads the stored favorites and schedules a reminder for
 * each one still pending. onReceive keeps the broadcast alive with goAsync and saves the context
 * and pending result in fields. The favorites query runs on an I/O thread, and the results are
 * handled on the main thread. Both the success path and the error path end by finishing the
 * pending result.
 */
package de.bririlix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.bririlix.App;
import de.bririlix.data.db.FavoriteData;
import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.helper.DateUtils;
import de.bririlix.helper.ReminderScheduler;
import de.bririlix.store.EventStore;
import de.bririlix.store.model.favorite.FavoriteEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

import java.util.List;

public class FavoriteBootReceiver extends BroadcastReceiver {
    
    /**
     * Set in onReceive and read later by the asynchronous callbacks.
     */
    private Context context;
    /**
     * Finished in either callback, which tells the system the broadcast's work is done.
     */
    private PendingResult pendingResult;
    
    private void scheduleReminders() {
        
        // The query completes asynchronously, so the callbacks may run after onReceive has
        // returned; the broadcast is kept pending until they have run.
        EventStore.loadFavorites(getDaoSession())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<FavoriteEntity>>() {
                    @Override
                    public void onSuccess(List<FavoriteEntity> favorites) {
                        
                        for (FavoriteEntity favorite : favorites) {
                            
                            FavoriteData favoriteData = new FavoriteData(favorite);
            
                            // Skips a favorite when DateUtils.isExpired is true for its end time, when its
                            // reminder time has passed, or when its type has no reminder.
                            if (DateUtils.isExpired(favoriteData.getTimeend()) || System.currentTimeMillis() >= favoriteData.getReminderTime() ||
                                    favoriteData.getFavoriteType() == EFavoriteType.FAVORITE_NO_REMINDER) {
                                continue;
                            }
            
                            // Each remaining favorite gets its own reminder through
                            // ReminderScheduler, using the context saved in onReceive.
                            ReminderScheduler.schedule(context, favoriteData);
                        }
                        pendingResult.finish();
                    }
    
                    @Override
                    public void onError(Throwable error) {
                        Timber.e(error, "Error while receiving favorites list.");
                        pendingResult.finish();
                    }
                });
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored and no asynchronous work is started.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            this.context = context;
            pendingResult = goAsync();
            scheduleReminders();
        }
    }
    
    /**
     * Returns the BroadcastDao held by the App application object, or null when the application is
     * some other class.
     */
    private BroadcastDao getDaoSession() {
        
        if (context.getApplicationContext() instanceof App) {
            return ((App) context.getApplicationContext()).getBroadcastDao();
        }
        
        return null;
    }
}
