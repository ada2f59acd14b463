/*
 * Newsletter response that adds a success flag and a status string to the shared code, error and
 * validations.
 */
package de.bririlix.lib.data.clientservice;

import com.google.gson.annotations.SerializedName;

public class DOCSNewsletter extends ClientServiceDO {

    /**
     * Expected values of getNewsletterStatus(); the status stays a plain string and is not checked
     * against them here.
     */
    public static final String STATUS_SUBSCRIBED = "SUBSCRIBED";
    public static final String STATUS_UNSUBSCRIBED = "UNSUBSCRIBED";
    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_FAILED = "FAILED";

    @SerializedName("success")
    private boolean mSuccess;

    @SerializedName("newsletterStatus")
    private String mNewsletterStatus;

    public String getNewsletterStatus() {
        return mNewsletterStatus;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

}
