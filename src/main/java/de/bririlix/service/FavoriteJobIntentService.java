/*
 * Builds one notification from the extras that ReminderScheduler's keys name: the title, the
 * channel and the start in milliseconds.
 */
package de.bririlix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.bririlix.R;
import de.bririlix.helper.ReminderScheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the reminder of a favorite: its title, channel and start time.
 */
public class FavoriteJobIntentService extends JobIntentService {

    private static final String CHANNEL_ID = "reminders";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // From Android O on, a notification needs a channel. Creating the same channel again is
        // allowed, so it is done on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = intent.getStringExtra(ReminderScheduler.EXTRA_TITLE);
        // Formats the start as 24-hour hours and minutes. A missing extra gives 0, the epoch.
        String start = new SimpleDateFormat("HH:mm", Locale.GERMANY)
                .format(new Date(intent.getLongExtra(ReminderScheduler.EXTRA_START, 0)));
        // The title's hash is the notification id, so a second reminder with the same title
        // replaces the first.
        NotificationManagerCompat.from(this).notify(title.hashCode(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(getString(R.string.reminder_text, intent.getStringExtra(ReminderScheduler.EXTRA_CHANNEL),
                        start))
                .setAutoCancel(true)
                .build());
    }
}
