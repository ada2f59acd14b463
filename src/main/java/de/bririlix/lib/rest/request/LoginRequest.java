/*
 * Carries the login credentials, which Gson writes into the request body under the keys email and
 * password.
 */
package de.bririlix.lib.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a client-service request.
 */
public class LoginRequest {

    @SerializedName("email")
    private final String email;

    @SerializedName("password")
    private final String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
