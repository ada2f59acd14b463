package de.bririlix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import de.bririlix.mapper.FavoriteEnricher;
import de.bririlix.mapper.FavoriteLoader;
import de.bririlix.receiver.FavoriteReminderReceiver;
import de.bririlix.store.EventStore;
import de.bririlix.store.model.favorite.FavoriteBroadcast;
import de.bririlix.store.model.favorite.FavoriteEntity;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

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

    private void save(String assetId, long start, long end, EFavoriteType type) {
        EventStore.saveFavorite(dao, new FavoriteEntity(assetId, "zdf", "Film " + assetId, "ZDF", start, end, type));
    }

    @Test
    public void bootSchedulesOnlyRemindersStillAhead() throws Exception {
        long now = System.currentTimeMillis();
        save("ahead", now + 60 * MINUTE, now + 120 * MINUTE, EFavoriteType.FAVORITE_WITH_REMINDER);
        save("ended", now - 120 * MINUTE, now - 60 * MINUTE, EFavoriteType.FAVORITE_WITH_REMINDER);
        save("silent", now + 60 * MINUTE, now + 120 * MINUTE, EFavoriteType.FAVORITE_NO_REMINDER);
        save("soon", now + 2 * MINUTE, now + 60 * MINUTE, EFavoriteType.FAVORITE_WITH_REMINDER);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        long end = System.currentTimeMillis() + 5_000;
        while (alarms.getScheduledAlarms().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(now + 55 * MINUTE, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void reminderAlarmShowsTheNotification() throws Exception {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 20);
        start.set(Calendar.MINUTE, 15);
        de.bririlix.helper.ReminderScheduler.schedule(app, new de.bririlix.data.db.FavoriteData(new FavoriteEntity(
                "krimi", "zdf", "Der Alte", "ZDF", start.getTimeInMillis(), start.getTimeInMillis() + 60 * MINUTE,
                EFavoriteType.FAVORITE_WITH_REMINDER)));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(start.getTimeInMillis() - 5 * MINUTE, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FavoriteReminderReceiver.class.getName(), fired.getComponent().getClassName());
        new FavoriteReminderReceiver().onReceive(app, fired);
        assertEquals(FavoriteJobIntentService.class.getName(), fired.getComponent().getClassName());

        FavoriteJobIntentService service = Robolectric.buildService(FavoriteJobIntentService.class).create().get();
        service.onHandleWork(fired);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Der Alte", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("ZDF, 20:15 Uhr", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void oldFavoritesAreCompletedFromTheBackEnd() throws Exception {
        Calendar sunday = Calendar.getInstance();
        sunday.clear();
        sunday.set(2026, Calendar.DECEMBER, 13, 20, 15);
        long startSeconds = sunday.getTimeInMillis() / 1000;
        FavoriteLoader loader = new FavoriteLoader(app);

        FavoriteEntity known = loader.apply(new FavoriteEnricher().apply(
                new FavoriteBroadcast("ard-2026-12-13-3", "ard", "alt", startSeconds, true)));
        assertEquals("Tatort", known.getTitle());
        assertEquals("ARD", known.getChannelName());
        assertEquals(sunday.getTimeInMillis() + 105 * MINUTE, known.getTimeEnd());
        assertEquals(EFavoriteType.FAVORITE_WITH_REMINDER, known.getType());

        FavoriteEntity gone = loader.apply(new FavoriteEnricher().apply(
                new FavoriteBroadcast("ard-1999", "ard", "Alter Film", startSeconds, false)));
        assertEquals("Alter Film", gone.getTitle());
        assertEquals(EFavoriteType.FAVORITE_NO_REMINDER, gone.getType());
        assertTrue(gone.getTimeEnd() == gone.getTimeStart());
    }
}
