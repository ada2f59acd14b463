/*
 * Serializable holder of one millisecond timestamp, read from the JSON key time and returned
 * unchanged.
 */
package de.bririlix.core.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's birthday, as milliseconds since the epoch.
 */
public class Birthday implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("time")
    private long mTime;

    public Birthday(long time) {
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }
}
