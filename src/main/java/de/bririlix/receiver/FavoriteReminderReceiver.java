/*
 * Forwards each received broadcast, changed only in its target class, to FavoriteJobIntentService
 * as background work under job id 0.
 */
package de.bririlix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import de.bririlix.service.FavoriteJobIntentService;

public class FavoriteReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, FavoriteJobIntentService.class);

        JobIntentService.enqueueWork(context, FavoriteJobIntentService.class, 0, intent);
    }
}
