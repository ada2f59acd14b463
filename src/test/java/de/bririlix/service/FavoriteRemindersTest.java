package de.bririlix.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import de.bririlix.App;
import de.bririlix.Backend;
import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.receiver.FavoriteReminderReceiver;
import de.bririlix.store.EventStore;
import de.bririlix.store.model.favorite.FavoriteEntity;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Stores favourites with and without reminders, sends the boot-completed broadcast and follows the
 * one alarm it schedules through the receiver and the job service to the notification. Boot
 * handling runs off the main thread, so the test polls the alarm manager. The receiver points the
 * fired intent at FavoriteJobIntentService, and the test hands that same intent to the service
 * directly.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteRemindersTest {

    private static final long MINUTE = 60_000;

    @Rule
    public Backend backend = new Backend();

    private Application app;
    private BroadcastDao dao;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = ((App) app).getBroadcastDao();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * All favourites share channel zdf and broadcaster ZDF; the asset id also forms the title
     * suffix.
     */
    private void save(String assetId, long start, long end, EFavoriteType type) {
        EventStore.saveFavorite(dao, new FavoriteEntity(assetId, "zdf", "Film " + assetId, "ZDF", start, end, type));
    }

    @Test
    public void bootSchedulesOnlyRemindersStillAheadAndTheirAlarmShowsTheNotification() throws Exception {
        long now = System.currentTimeMillis();
        save("ahead", now + 60 * MINUTE, now + 120 * MINUTE, EFavoriteType.FAVORITE_WITH_REMINDER);
        save("ended", now - 120 * MINUTE, now - 60 * MINUTE, EFavoriteType.FAVORITE_WITH_REMINDER);
        save("silent", now + 60 * MINUTE, now + 120 * MINUTE, EFavoriteType.FAVORITE_NO_REMINDER);
        // Only ahead may be scheduled: ended is over and silent has no reminder. Soon starts in
        // two minutes, less than the five-minute lead, so its trigger time has already passed.
        save("soon", now + 2 * MINUTE, now + 60 * MINUTE, EFavoriteType.FAVORITE_WITH_REMINDER);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        long end = System.currentTimeMillis() + 5_000;
        // Waits up to five seconds for the first alarm; the extra sleep and idle below let any
        // further alarms land before they are counted.
        while (alarms.getScheduledAlarms().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time is start minus five minutes: now + 60 min - 5 min = now + 55 min.
        assertEquals(now + 55 * MINUTE, alarm.getTriggerAtMs());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FavoriteReminderReceiver.class.getName(), fired.getComponent().getClassName());
        new FavoriteReminderReceiver().onReceive(app, fired);
        // The receiver changes the component of the intent it got, so the same object now names
        // the service.
        assertEquals(FavoriteJobIntentService.class.getName(), fired.getComponent().getClassName());

        FavoriteJobIntentService service = Robolectric.buildService(FavoriteJobIntentService.class).create().get();
        service.onHandleWork(fired);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Film ahead", shadowOf(shown.get(0)).getContentTitle().toString());
        // The title is the film title; the text is the broadcaster, the start time as HH:mm in the
        // default time zone, then Uhr.
        assertEquals("ZDF, " + new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(now + 60 * MINUTE))
                + " Uhr", shadowOf(shown.get(0)).getContentText().toString());
    }
}
