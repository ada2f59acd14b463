package de.bririlix.api;

import android.content.Context;

import de.bririlix.App;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.util.PrefsManager;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Loads a channel's EPG of one day from the back end, and sends it the recommendation events.
 */
public final class EpgChannelLoader {

    interface EpgApi {
        @GET
        Single<Response<DOEPGChannel>> loadEpgChannel(@Url String url);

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

    public static synchronized EpgChannelLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EpgChannelLoader(App.getAppComponent().retrofit(), App.getAppComponent().prefsManager());
        }
        return sInstance;
    }

    public Single<Response<DOEPGChannel>> loadEpgChannel(String url) {
        return api.loadEpgChannel(url);
    }

    public Single<Response<Void>> sendRecoEvents(String deviceHash, RecoEventsRequest body) {
        return api.sendRecoEvents(prefs.getRecoEventsUrl(deviceHash), body);
    }
}
