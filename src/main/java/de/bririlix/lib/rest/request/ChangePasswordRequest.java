/*
 * Gson body with the old and new password under "oldPassword" and "newPassword", both final and
 * set once by the constructor.
 */
package de.bririlix.lib.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a client-service request.
 */
public class ChangePasswordRequest {

    @SerializedName("oldPassword")
    private final String oldPassword;

    @SerializedName("newPassword")
    private final String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
