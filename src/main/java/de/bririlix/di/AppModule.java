/*
 * Provides the app-wide singletons: PrefsManager, the OkHttpClient and the Retrofit built on both.
 * The API interfaces are created from that Retrofit on every injection. DataManager comes from its
 * own getInstance, so it stays one object even though it is unscoped here.
 */
package de.bririlix.di;

import android.app.Application;

import de.bririlix.core.account.UserSession;
import de.bririlix.data.DataManager;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.lib.rest.service.ClientService;
import de.bririlix.lib.rest.service.ClientServiceApi;
import de.bririlix.util.PrefsManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app-wide objects: settings and the back end's client, which sends the session of the logged-in
 * user along.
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
    static OkHttpClient httpClient() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            // The session is read on every request, so logging in or out takes effect without
            // rebuilding the client. With no session the request goes out unchanged.
            UserSession session = ConnectionUtils.getSession();
            return chain.proceed(session == null ? chain.request()
                    : chain.request().newBuilder().header("X-Session", session.getToken()).build());
        }).build();
    }

    @Provides
    @Singleton
    static Retrofit retrofit(PrefsManager prefs, OkHttpClient client) {
        // The base URL is read once, when the singleton is built, so a later change in
        // PrefsManager doesn't reach Retrofit. AppConfig, by contrast, reads it on every call.
        return new Retrofit.Builder().baseUrl(prefs.getBaseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Provides
    static DataManager dataManager(Application application) {
        return DataManager.getInstance(application);
    }

    @Provides
    static ClientServiceApi clientServiceApi(Retrofit retrofit) {
        return retrofit.create(ClientServiceApi.class);
    }

    @Provides
    static ClientService clientService(Retrofit retrofit) {
        return retrofit.create(ClientService.class);
    }
}
