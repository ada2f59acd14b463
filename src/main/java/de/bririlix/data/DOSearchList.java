/*
 * Gson fills mSearchList from the JSON array under the key "tvs". The getter returns that list,
 * which is null if the key was absent.
 */
package de.bririlix.data;

import com.google.gson.annotations.SerializedName;

import de.bririlix.lib.data.DOBroadcastEntity;

import java.util.List;

public class DOSearchList {

    @SerializedName("tvs")
    private List<DOBroadcastEntity> mSearchList;

    public List<DOBroadcastEntity> getSearchList() {
        return mSearchList;
    }
}
