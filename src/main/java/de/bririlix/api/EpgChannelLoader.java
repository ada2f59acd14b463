package de.bririlix.api;

import android.content.Context;

import de.bririlix.App;
import de.bririlix.lib.data.DOEPGChannel;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Loads a channel's EPG of one day from the back end.
 */
public final class EpgChannelLoader {

    interface EpgApi {
        @GET
        Single<Response<DOEPGChannel>> loadEpgChannel(@Url String url);
    }

    private static EpgChannelLoader sInstance;

    private final EpgApi api;

    private EpgChannelLoader(Retrofit retrofit) {
        api = retrofit.create(EpgApi.class);
    }

    public static synchronized EpgChannelLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EpgChannelLoader(App.getAppComponent().retrofit());
        }
        return sInstance;
    }

    public Single<Response<DOEPGChannel>> loadEpgChannel(String url) {
        return api.loadEpgChannel(url);
    }
}
