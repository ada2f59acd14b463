/*
 * Declares the one Retrofit call without a session: a POST of the mail address to the given URL,
 * answered as a Single of the full Response.
 */
package de.bririlix.lib.rest.service;

import de.bririlix.lib.data.clientservice.ClientServiceDO;
import de.bririlix.lib.rest.request.ForgotPasswordRequest;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The client service's requests that need no login.
 */
public interface ClientServiceApi {

    @POST
    Single<Response<ClientServiceDO>> requestPasswordReset(@Url String url, @Body ForgotPasswordRequest body);
}
