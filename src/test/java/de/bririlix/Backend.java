/*
 * A JUnit rule for Robolectric tests. Before each test it starts a BackendServer on a free port
 * that serves stubs/data, writes its URL where PrefsManager reads it, and clears three static
 * singletons so they are built again for this test's application; after the test it stops the
 * server. The static helpers let tests wait for asynchronous work: waitFor runs the main looper
 * with its clock moving while background threads go on, and rows and await are built on it, while
 * logged reads Robolectric's log.
 */
package de.bririlix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.bririlix.backend.BackendServer;
import de.bririlix.core.list.ListItem;
import de.bririlix.util.PrefsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the back-end replacement for a test, points the app's setting at it, and forgets the
 * singletons of the previous test's application.
 */
public class Backend extends ExternalResource {

    /**
     * Public and non-final so a test can stop this server and put a restarted one here; after
     * stops whichever server is here at that point.
     */
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port; the resulting URL is read back from the server.
        server = BackendServer.start(0, new File("stubs/data"));
        // Set before the singletons are reset, so when they are next built they read this test's
        // URL.
        setBaseUrl(server.getBaseUrl());
        // Robolectric gives each test a new application, so instances held over from the previous
        // test are dropped here.
        reset("de.bririlix.data.DataManager", "sInstance");
        reset("de.bririlix.sql.ChannelSelectionDb", "sInstance");
        reset("de.bririlix.api.EpgChannelLoader", "sInstance");
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static void setBaseUrl(String url) {
        // Same file name and key as PrefsManager. commit writes synchronously, so the value is
        // stored before the app starts reading it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(PrefsManager.KEY_BASE_URL, url).commit();
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        // The fields are private statics: setAccessible lets set(null, null) reach them. A missing
        // class or field throws and fails the test setup.
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Whether the log has a message that holds the text. */
    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // A substring match over every log entry made so far, so callers clear the log first
            // if earlier output must not count.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The headlines of a list screen's rows, once it shows them. */
    public static List<String> rows(Fragment fragment) {
        ListView list = fragment.requireView().findViewById(R.id.fragment_list_lv);
        // The adapter is set asynchronously. If it is still null after ten seconds, the loop below
        // fails with a NullPointerException.
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null items are skipped; ListItems give their headline and anything else its string
            // form.
            if (item != null) {
                rows.add(item instanceof ListItem ? ((ListItem) item).getHeadLine() : String.valueOf(item));
            }
        }
        return rows;
    }

    /** Waits for the single, running the main looper meanwhile. */
    public static <T> TestObserver<T> await(Single<T> single) {
        // test() subscribes at once. If ten seconds pass, the returned observer may hold neither a
        // value nor an error, and the caller's later checks fail instead.
        TestObserver<T> observer = single.test();
        waitFor(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        return observer;
    }

    /** Runs the main looper, with the clock going on, until the condition holds, ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds (10^10 ns) of real time, not of the looper's clock. When it
        // passes, the method returns silently, so callers still assert afterwards.
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            // Moves the paused main looper's clock on by 100 ms and runs every task due by then.
            // The condition is checked only afterwards, so at least one step always runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A real pause lets HTTP and other worker threads make progress between looper
                // steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.nanoTime() < end);
    }
}
