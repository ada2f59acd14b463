/*
 * Builds the Dagger component once, in onCreate, and keeps it in a static field so that classes
 * without injection can reach the graph through getAppComponent. The component then injects the
 * application itself, which fills the dispatching injector that Android components ask for. The
 * HTTP client handed to the library side comes from the same component. The database handle is
 * built on the first request for it.
 */
package de.bririlix;

import android.app.Application;

import de.bririlix.di.AppComponent;
import de.bririlix.di.DaggerAppComponent;
import de.bririlix.greendao.generated.BroadcastDao;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import de.bririlix.lib.NetworkApplication;
import okhttp3.OkHttpClient;
import timber.log.Timber;

/**
 * The application: builds the Dagger component and injects the activities, services and
 * fragments that ask for it. The log gets what the trackers record.
 */
public class App extends Application implements HasAndroidInjector, NetworkApplication {

    /**
     * Null until onCreate runs, so getAppComponent and getHttpClient must not be called before
     * then.
     */
    private static AppComponent appComponent;

    private BroadcastDao broadcastDao;

    @Inject
    DispatchingAndroidInjector<Object> androidInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        appComponent = DaggerAppComponent.builder().application(this).build();
        // Injection must follow the assignment above, because it fills androidInjector from this
        // component.
        appComponent.inject(this);
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * The handle of the app's database, opened on first use.
     */
    public synchronized BroadcastDao getBroadcastDao() {
        if (broadcastDao == null) {
            broadcastDao = new BroadcastDao(this);
        }
        return broadcastDao;
    }

    /**
     * Trailers may not be captured.
     */
    @Override
    public boolean isScreenCaptureAllowed() {
        return false;
    }

    @Override
    public OkHttpClient getHttpClient() {
        return appComponent.httpClient();
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }
}
