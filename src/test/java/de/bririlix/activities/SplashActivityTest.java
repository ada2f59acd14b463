/*
 * Robolectric tests of the launch path. They cover the home the splash opens on phone and tablet,
 * its update and error dialogs, the premium state, the import of a legacy favorites table, and how
 * DeepLinkActivity and the splash forward links, extras and flags. The Backend rule starts a
 * server for each test, and setUp then replaces the EPG loader singleton with one whose HTTP
 * client records every request URL. Helpers wait for the next started activity or the next new
 * dialog, and backEndWith restarts the server on a changed copy of the stub data.
 */
package de.bririlix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.bririlix.App;
import de.bririlix.Backend;
import de.bririlix.R;
import de.bririlix.StartApp;
import de.bririlix.activities.phone.HomeActivity;
import de.bririlix.activities.tablet.HomeActivityTablet;
import de.bririlix.api.EpgChannelLoader;
import de.bririlix.backend.BackendServer;
import de.bririlix.data.DataManager;
import de.bririlix.fragments.HighlightsFragment;
import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.store.EventStore;
import de.bririlix.store.model.favorite.FavoriteEntity;
import de.bririlix.util.PrefsManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's setup chain against the back-end replacement, and the deep-link entry. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    /** The EPG addresses the app asked for. */
    private final List<String> epgRequests = new CopyOnWriteArrayList<>();

    /**
     * The dialog last returned by dialog(). Robolectric's latest dialog stays set after a dialog
     * has been handled, so this marks which one has already been seen.
     */
    private Dialog seen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // JUnit runs the Backend rule's before ahead of this method, so the base URL already
        // points at the test server and sInstance is already cleared. The interceptor goes on a
        // copy of the app's client and records each URL from OkHttp's threads, which is why the
        // list is copy-on-write.
        OkHttpClient client = App.getAppComponent().httpClient().newBuilder().addInterceptor(chain -> {
            epgRequests.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build();
        // The loader is built through its private constructor with a Retrofit copy that uses the
        // recording client. It is then stored in the same sInstance field the Backend rule clears.
        Constructor<EpgChannelLoader> loader = EpgChannelLoader.class.getDeclaredConstructor(Retrofit.class, PrefsManager.class);
        loader.setAccessible(true);
        Field instance = EpgChannelLoader.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, loader.newInstance(App.getAppComponent().retrofit().newBuilder().client(client).build(),
                App.getAppComponent().prefsManager()));
    }

    private static SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private SplashActivity splash() {
        return splash(new Intent(app, SplashActivity.class));
    }

    /** The activity it starts next, once it does. */
    private static Intent next(Activity activity) {
        // peek leaves the intent in place and get then takes it, so a second call waits for the
        // next start.
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The dialog shown after the one seen last, once it shows. */
    private AlertDialog dialog() {
        // Waits for a dialog other than the one seen last, so successive splash launches in one
        // test each get their own dialog.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != seen);
        seen = ShadowDialog.getLatestDialog();
        return (AlertDialog) seen;
    }

    private String errorShown() {
        // The message view of the next new dialog.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A back end whose data has the file replaced by the content, or left out for null. */
    private void backEndWith(String file, String content) throws Exception {
        // newFolder fails if data already exists, so this can run only once per test.
        File data = folder.newFolder("data");
        Path source = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk yields the root first and parents before their children. Copying the root
            // replaces the empty data folder, and folders are copied empty, so each file lands in
            // a folder that already exists.
            for (Path path : (Iterable<Path>) files::iterator) {
                Files.copy(path, data.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // null removes the file, so that path is missing from the copy.
        if (content == null) {
            Files.delete(new File(data, file).toPath());
        } else {
            Files.write(new File(data, file).toPath(), content.getBytes(StandardCharsets.UTF_8));
        }
        // The new server gets a fresh free port, and the preference is pointed at it before any
        // splash starts.
        backend.server.stop();
        backend.server = BackendServer.start(0, data);
        Backend.setBaseUrl(backend.server.getBaseUrl());
    }

    @Test
    public void phoneLaunchPreloadsTheEpgAndOpensTheHome() {
        SplashActivity splash = splash();
        Intent home = next(splash);

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Exactly five EPG requests, all recorded through the interceptor; the first must lie
        // under this server's epg path.
        assertEquals(5, epgRequests.size());
        assertTrue(epgRequests.get(0).startsWith(backend.server.getBaseUrl() + "epg/"));
    }

    /**
     * A tablet-sized landscape screen: the tablet home opens and no EPG request is made at all.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletLaunchOpensTheTabletHomeWithoutPreload() {
        Intent home = next(splash());

        assertEquals(HomeActivityTablet.class.getName(), home.getComponent().getClassName());
        assertTrue(epgRequests.isEmpty());
    }

    @Test
    public void requiredUpdateAsksFirstAndOkGoesOnWhileCloseFinishes() throws Exception {
        // Replaces config.json with a minimum version code of 99 and an update URL, so the splash
        // asks before it goes on.
        backEndWith("config.json", "{\"minVersionCode\": 99, \"updateUrl\": \"https://example.org/update\"}");
        SplashActivity splash = splash();
        // The positive button continues the launch into the phone home.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());

        // A second splash against the same back end shows the dialog again; its negative button
        // closes the splash without starting anything.
        SplashActivity closed = splash();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // waitFor never fails, so the assertion after it does the checking.
        Backend.waitFor(closed::isFinishing);
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void backEndDownShowsRetryAndCloseAndRetryGoesOnOnceItIsBack() throws Exception {
        // The URL is kept so the server can come back on the same port the stored preference
        // names.
        String baseUrl = backend.server.getBaseUrl();
        // With the server stopped every request fails, and the splash shows an error dialog with
        // retry and close buttons.
        backend.server.stop();
        SplashActivity splash = splash();
        AlertDialog error = dialog();
        assertEquals(app.getString(R.string.error_splash_unknown), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.error_retry), error.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(app.getString(R.string.error_splash_closebutton), error.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Restarted on the same port, so the stored base URL reaches it again before retry is
        // pressed.
        backend.server = BackendServer.start(Uri.parse(baseUrl).getPort(), new File("stubs/data"));
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());

        // With the server down again, a new splash shows the error, and its close button finishes
        // it.
        backend.server.stop();
        SplashActivity closed = splash();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.waitFor(closed::isFinishing);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void failuresNameFlightModeOrOfflineButAnErrorAnswerStaysUnknown() throws Exception {
        // With channels.json removed, the server answers with an error. Even though no active
        // network is reported, the message stays the unknown one, because a server did answer.
        backEndWith("channels.json", null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash();
        assertEquals(app.getString(R.string.error_splash_unknown), errorShown());

        // No server and no network: the message says the device is offline.
        backend.server.stop();
        splash();
        assertEquals(app.getString(R.string.error_splash_offline), errorShown());

        // With airplane mode on as well and the network still missing, the flight mode message
        // wins over the offline one.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        splash();
        assertEquals(app.getString(R.string.error_splash_flightmode), errorShown());
    }

    @Test
    public void premiumStaysUnpaidUntilAPurchaseIsRecorded() {
        // A first launch without any purchase is not premium, and the app logs that.
        next(splash());
        assertFalse(DataManager.getInstance(app).isPremium());
        assertTrue(Backend.logged("premium false"));

        // Records a purchase of the first premium SKU through the component's test hook; the next
        // launch turns premium on.
        App.getAppComponent().purchaseManager().recordPurchaseForTest(app.getResources().getStringArray(R.array.premium_skus)[0]);
        next(splash());
        assertTrue(DataManager.getInstance(app).isPremium());
    }

    /**
     * Creates the legacy table if needed and adds one row for the fixed channel id. The row's
     * title is Film followed by the id, its start is in epoch seconds and its reminder flag is 1
     * or 0.
     */
    private void merkliste(BroadcastDao dao, String assetId, long startSeconds, int reminder) {
        dao.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS merkliste (asset_id TEXT, channel_id TEXT, title TEXT, "
                + "start_time INTEGER, reminder INTEGER)");
        dao.getDatabase().execSQL("INSERT INTO merkliste VALUES (?, 'zdf', ?, ?, ?)",
                new Object[]{assetId, "Film " + assetId, startSeconds, reminder});
    }

    private static boolean hasMerkliste(BroadcastDao dao) {
        // True when sqlite_master lists a table of that name; try-with-resources closes the
        // cursor.
        try (Cursor cursor = dao.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name = 'merkliste'", null)) {
            return cursor.moveToFirst();
        }
    }

    @Test
    public void oldFavoritesStillAheadAreImportedOnceWithTheirReminders() {
        BroadcastDao dao = ((App) app).getBroadcastDao();
        // Seconds, to match the start_time column.
        long now = System.currentTimeMillis() / 1000;
        // Two hours in the past, so this entry is not expected among the imported ones.
        merkliste(dao, "past", now - 7200, 1);
        // tomorrow's first broadcast of the channel: the back end completes it
        java.time.LocalDate tomorrow = java.time.LocalDate.now().plusDays(1);
        String morning = "zdf-" + tomorrow + "-0";
        // Noon tomorrow in local time, as epoch seconds.
        merkliste(dao, morning, tomorrow.atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond(), 1);
        // Three hours ahead with no reminder, so it is imported but gets no alarm.
        merkliste(dao, "silent", now + 10800, 0);

        next(splash());
        // The import ends by dropping the legacy table, so waiting for the table to vanish waits
        // for the import to finish.
        Backend.waitFor(() -> !hasMerkliste(dao));
        assertFalse(hasMerkliste(dao));
        // await runs EventStore's Single, and its first value is the list of favorites.
        List<FavoriteEntity> imported = Backend.await(EventStore.loadFavorites(dao)).values().get(0);
        // Two of the three rows are imported; the past one is left out.
        assertEquals(2, imported.size());
        // The test does not rely on the order of the two entries.
        FavoriteEntity completed = imported.get(0).getAssetId().equals(morning) ? imported.get(0) : imported.get(1);
        // The title and channel name come from the back end, not from the legacy row.
        assertEquals("Morgenmagazin", completed.getTitle());
        assertEquals("ZDF", completed.getChannelName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // One alarm, because only the completed entry has a reminder.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Creates the table again with a new row. The next launch leaves the table alone and adds
        // nothing, so the import runs only once.
        merkliste(dao, "later", now + 7200, 1);
        next(splash());
        assertTrue(hasMerkliste(dao));
        assertEquals(2, Backend.await(EventStore.loadFavorites(dao)).values().get(0).size());
    }

    @Test
    public void browserDeepLinkGoesThroughTheSplashIntoItsScreen() throws Exception {
        // Opened as a browser would, through DeepLinkActivity; follow walks through the splash to
        // the final activity.
        Activity home = StartApp.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguide://tip"), app, DeepLinkActivity.class)
                .addCategory(Intent.CATEGORY_BROWSABLE));

        assertTrue(home instanceof HomeActivity);
        // The link survives the chain into the home's intent and selects the highlights screen
        // inside the overview.
        assertEquals(Uri.parse("tvguide://tip"), home.getIntent().getData());
        assertTrue(((HomeActivity) home).getCurrentFragment().getChildFragmentManager()
                .findFragmentById(R.id.fragment_overview_fl_content) instanceof HighlightsFragment);
    }

    private Intent forwarded(Intent intent) {
        // The entry activity forwards and finishes during setup, so the intent it started can be
        // read at once.
        Activity entry = Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void deepLinkFromInsideTheAppOpensTheHomeDirectly() {
        // Without the browsable category, the home opens directly in a cleared new task and keeps
        // the link.
        Intent home = forwarded(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguide://epg"), app, DeepLinkActivity.class));

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertEquals(Uri.parse("tvguide://epg"), home.getData());
    }

    @Test
    public void deepLinkForwardingRules() {
        // A web link carrying one extra; the flags added below decide where it goes.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/epg"), app, DeepLinkActivity.class)
                .putExtra("from", "widget");
        // With NEW_TASK alone, the intent goes straight to the home, keeping the extras but
        // dropping the link data.
        Intent newTask = forwarded(new Intent(link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(HomeActivity.class.getName(), newTask.getComponent().getClassName());
        assertNull(newTask.getData());
        assertEquals("widget", newTask.getStringExtra("from"));

        // With TASK_ON_HOME and LAUNCHED_FROM_HISTORY added, the launch goes through the splash
        // and carries no extras.
        Intent fresh = forwarded(new Intent(link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertEquals(SplashActivity.class.getName(), fresh.getComponent().getClassName());
        assertFalse(fresh.hasExtra("from"));
    }

    @Test
    public void splashForwardsDetailsBeforeCastLinkBeforeTheLink() {
        // With a details extra and a true cast-link flag, both extras are forwarded, the link data
        // is dropped, and the home is brought up with CLEAR_TOP.
        Intent home = next(splash(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguide://tip"), app, SplashActivity.class)
                .putExtra("de.bririlix.DETAILS", "asset").putExtra("castlinkactivity.EXTRA_KEY_CAST_LINK", true)));
        assertEquals("asset", home.getStringExtra("de.bririlix.DETAILS"));
        assertTrue(home.getBooleanExtra("castlinkactivity.EXTRA_KEY_CAST_LINK", false));
        assertNull(home.getData());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

        // The cast-link extra is given here as a String, not a boolean.
        Intent cast = next(splash(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguide://tip"), app, SplashActivity.class)
                .putExtra("castlinkactivity.EXTRA_KEY_CAST_LINK", "yes").putExtra("from", "cast")));
        // getBooleanExtra returns its default of true when the key is missing or not a boolean, so
        // false here shows that the forwarded intent holds a boolean false. The from extra and the
        // data are not carried over.
        assertFalse(cast.getBooleanExtra("castlinkactivity.EXTRA_KEY_CAST_LINK", true));
        assertFalse(cast.hasExtra("from"));
        assertNull(cast.getData());

        // With no extras, the link itself is forwarded as data, again with CLEAR_TOP.
        Intent link = next(splash(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguide://tip"), app, SplashActivity.class)));
        assertEquals(Uri.parse("tvguide://tip"), link.getData());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, link.getFlags());
    }
}
