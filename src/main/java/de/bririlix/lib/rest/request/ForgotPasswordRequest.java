/*
 * Carries the mail address for a password reset, which Gson writes under the key email.
 */
package de.bririlix.lib.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a client-service request.
 */
public class ForgotPasswordRequest {

    @SerializedName("email")
    private final String mail;

    public ForgotPasswordRequest(String mail) {
        this.mail = mail;
    }
}
