/*
 * Gson body with the new email under the key "email", set once in the constructor.
 */
package de.bririlix.lib.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a client-service request.
 */
public class ChangeEmailRequest {

    @SerializedName("email")
    private final String email;

    public ChangeEmailRequest(String email) {
        this.email = email;
    }
}
