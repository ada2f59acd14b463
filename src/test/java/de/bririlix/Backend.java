package de.bririlix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import de.bririlix.backend.BackendServer;
import de.bririlix.util.PrefsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the back-end replacement for a test, points the app's setting at it, and forgets the
 * singletons of the previous test's application.
 */
public class Backend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(0, new File("stubs/data"));
        setBaseUrl(server.getBaseUrl());
        reset("de.bririlix.data.DataManager", "sInstance");
        reset("de.bririlix.sql.ChannelSelectionDb", "sInstance");
        reset("de.bririlix.api.EpgChannelLoader", "sInstance");
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static void setBaseUrl(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(PrefsManager.KEY_BASE_URL, url).commit();
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Waits for the single, running the main looper meanwhile. */
    public static <T> TestObserver<T> await(Single<T> single) {
        TestObserver<T> observer = single.test();
        waitFor(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        return observer;
    }

    /** Runs the main looper, with the clock going on, until the condition holds, ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.nanoTime() < end);
    }
}
