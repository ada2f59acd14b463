/*
 * Declares the Retrofit calls on the user's account. Each call takes its whole address through
 * @Url, so no path is fixed here. Each returns the full Response inside an RxJava Single, so a
 * caller can read the status and headers as well as the DOCSUser body.
 */
package de.bririlix.lib.rest.service;

import de.bririlix.lib.data.clientservice.DOCSUser;
import de.bririlix.lib.rest.request.ChangeEmailRequest;
import de.bririlix.lib.rest.request.ChangePasswordRequest;
import de.bririlix.lib.rest.request.LoginRequest;

import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * The client service's requests of the user's account: the login answers the session in the header
 * X-Session, which the others send back.
 */
public interface ClientService {

    @POST
    Single<Response<DOCSUser>> login(@Url String url, @Body LoginRequest body);

    /**
     * Sends the whole DOCSUser object as the body, not only the fields that changed.
     */
    @PUT
    Single<Response<DOCSUser>> updateUser(@Url String url, @Body DOCSUser user);

    @PUT
    Single<Response<DOCSUser>> changeEmail(@Url String url, @Body ChangeEmailRequest body);

    @PUT
    Single<Response<DOCSUser>> changePassword(@Url String url, @Body ChangePasswordRequest body);
}
