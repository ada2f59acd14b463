package de.bririlix.di;

import android.app.Application;

import de.bririlix.util.PrefsManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app-wide objects: settings and the back end's client.
 */
@Module
public class AppModule {

    @Provides
    @Singleton
    static PrefsManager prefsManager(Application application) {
        return new PrefsManager(application);
    }

    @Provides
    @Singleton
    static Retrofit retrofit(PrefsManager prefs) {
        return new Retrofit.Builder().baseUrl(prefs.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
