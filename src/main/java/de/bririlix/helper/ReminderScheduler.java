/*
 * Schedules a wall-clock alarm for a favorite's reminder that delivers its title, channel name and
 * start time to FavoriteReminderReceiver.
 */
package de.bririlix.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.bririlix.data.db.FavoriteData;
import de.bririlix.receiver.FavoriteReminderReceiver;

/**
 * Sets the alarm of a favorite's reminder; at the reminder time it reaches FavoriteReminderReceiver
 * with what the notification shows.
 */
public final class ReminderScheduler {

    public static final String EXTRA_TITLE = "de.bririlix.reminder.TITLE";
    public static final String EXTRA_CHANNEL = "de.bririlix.reminder.CHANNEL";
    public static final String EXTRA_START = "de.bririlix.reminder.START";

    private ReminderScheduler() {
    }

    /**
     * One alarm per broadcast: scheduling a favorite again replaces its alarm.
     */
    public static void schedule(Context context, FavoriteData favorite) {
        Intent intent = new Intent(context, FavoriteReminderReceiver.class)
                .putExtra(EXTRA_TITLE, favorite.getTitle())
                .putExtra(EXTRA_CHANNEL, favorite.getChannelName())
                .putExtra(EXTRA_START, favorite.getTimestart());
        // The request code comes from the asset id, and FLAG_UPDATE_CURRENT refreshes the extras
        // of an existing intent with that code; FLAG_IMMUTABLE is required when targeting Android
        // 12 or later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, favorite.getAssetId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the reminder time, read as wall-clock milliseconds.
        alarmManager.set(AlarmManager.RTC_WAKEUP, favorite.getReminderTime(), pendingIntent);
    }
}
