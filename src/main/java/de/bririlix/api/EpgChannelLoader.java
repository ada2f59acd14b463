/*
 * Wraps a Retrofit interface whose endpoints all take a full URL. Each public method either builds
 * that URL from the preferences' base URL or passes a ready-made EPG URL, and returns the
 * unsubscribed Single holding the raw Response, so callers check the status and body themselves.
 * The single instance is created on the first getInstance from the app component's Retrofit and
 * preferences, so it must not be requested before App.onCreate has built the component.
 */
package de.bririlix.api;

import android.content.Context;

import de.bririlix.App;
import de.bririlix.data.DOCinemaContainer;
import de.bririlix.data.DOSearchList;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.util.PrefsManager;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Loads from the back end a channel's EPG of one day, a broadcast, the cinema listings and search
 * results, and sends it the recommendation events.
 */
public final class EpgChannelLoader {

    interface EpgApi {
        @GET
        Single<Response<DOEPGChannel>> loadEpgChannel(@Url String url);

        @GET
        Single<Response<DOBroadcastEntity>> loadBroadcast(@Url String url);

        @GET
        Single<Response<DOCinemaContainer>> loadCinema(@Url String url);

        @GET
        Single<Response<DOSearchList>> search(@Url String url, @Query("q") String query, @Query("day") int day);

        @POST
        Single<Response<Void>> sendRecoEvents(@Url String url, @Body RecoEventsRequest body);
    }

    private static EpgChannelLoader sInstance;

    private final EpgApi api;
    private final PrefsManager prefs;

    private EpgChannelLoader(Retrofit retrofit, PrefsManager prefs) {
        api = retrofit.create(EpgApi.class);
        this.prefs = prefs;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized EpgChannelLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EpgChannelLoader(App.getAppComponent().retrofit(), App.getAppComponent().prefsManager());
        }
        return sInstance;
    }

    public Single<Response<DOEPGChannel>> loadEpgChannel(String url) {
        return api.loadEpgChannel(url);
    }

    public Single<Response<DOBroadcastEntity>> loadBroadcast(String assetId) {
        return api.loadBroadcast(prefs.getBaseUrl() + "broadcast/" + assetId);
    }

    public Single<Response<DOCinemaContainer>> loadCinema(String type) {
        return api.loadCinema(prefs.getBaseUrl() + "cinema/" + type);
    }

    /**
     * Broadcasts of the coming week whose title holds the text; day is days from today, -1 for all.
     */
    public Single<Response<DOSearchList>> search(String query, int day) {
        // Example: search("news", 0) requests the base URL plus search?q=news&day=0.
        return api.search(prefs.getBaseUrl() + "search", query, day);
    }

    public Single<Response<Void>> sendRecoEvents(String deviceHash, RecoEventsRequest body) {
        // The target comes from the preferences for this device hash. The body is serialized by
        // the converter that the Retrofit instance carries.
        return api.sendRecoEvents(prefs.getRecoEventsUrl(deviceHash), body);
    }
}
