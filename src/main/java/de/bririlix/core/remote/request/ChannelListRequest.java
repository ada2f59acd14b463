/*
 * Wraps a Retrofit interface whose endpoint is given at call time through @Url and resolved
 * against the Retrofit base URL. The Single emits the raw Response, so callers check the HTTP
 * status themselves.
 */
package de.bririlix.core.remote.request;

import de.bririlix.lib.data.DOChannel;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Loads the channel list from the back end.
 */
public class ChannelListRequest {

    interface ChannelListApi {
        @GET
        Single<Response<List<DOChannel>>> load(@Url String url);
    }

    private final ChannelListApi api;

    @Inject
    public ChannelListRequest(Retrofit retrofit) {
        api = retrofit.create(ChannelListApi.class);
    }

    public Single<Response<List<DOChannel>>> load(String url) {
        return api.load(url);
    }
}
