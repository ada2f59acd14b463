/*
 * Gson model of one channel's day. The keys channelId, name and broadcasts map onto private fields
 * that only getters expose. A field whose key is absent in the JSON stays null, the list included.
 */
package de.bririlix.lib.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One channel's broadcasts of one day, as the back end sends them.
 */
public class DOEPGChannel {

    @SerializedName("channelId")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("broadcasts")
    private List<DOBroadcastEntity> mBroadcastList;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<DOBroadcastEntity> getBroadcastList() {
        return mBroadcastList;
    }
}
