/*
 * An RxJava map step placed after an EPG load: it changes the broadcasts inside the response body
 * in place and passes the same response object on.
 */
package de.bririlix.api.mapper;

import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOEPGChannel;

import io.reactivex.functions.Function;
import retrofit2.Response;

/**
 * The back end names the channel once per EPG; this gives each of its broadcasts the channel's id
 * and name.
 */
public class EpgResponseMapper implements Function<Response<DOEPGChannel>, Response<DOEPGChannel>> {

    @Override
    public Response<DOEPGChannel> apply(Response<DOEPGChannel> response) {
        DOEPGChannel channel = response.body();
        // An error response with no body, or an EPG without a broadcast list, passes through
        // untouched.
        if (channel != null && channel.getBroadcastList() != null) {
            for (DOBroadcastEntity broadcast : channel.getBroadcastList()) {
                broadcast.setBroadcasterId(channel.getId());
                broadcast.setBroadcasterName(channel.getName());
            }
        }
        return response;
    }
}
