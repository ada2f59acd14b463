/*
 * Gson fills the two fields from the JSON keys dateString and millis, and the getters hand them
 * back unchanged.
 */
package de.bririlix.common.date;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Start date of a film in the cinema, as the back end sends it: the text to show and the time.
 */
public class CinemaStartDate implements Serializable {

    /**
     * Fixed, so serialized instances stay readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("dateString")
    private String mDateString;

    @SerializedName("millis")
    private long mMillis;

    public String getDateString() {
        return mDateString;
    }

    public long getMillis() {
        return mMillis;
    }
}
