/*
 * Lists the ad unit types. Each constant's SerializedName equals its type string, so Gson parsing
 * and getAdUnitByName map the same text to the same constant.
 */
package de.bririlix.enums

import com.google.gson.annotations.SerializedName

/**
 * Keep type equal to the SerializedName value, or JSON parsing and string lookup would resolve the
 * same text differently.
 */
enum class AdUnitType(val type: String) {
    @SerializedName("Start") START_PAGE("Start"),
    @SerializedName("Highlights") HIGHLIGHTS("Highlights"),
    @SerializedName("BroadcastDetail") BROADCAST_DETAIL("BroadcastDetail"),
    @SerializedName("CinemaOverview") CINEMA_OVERVIEW("CinemaOverview"),
    @SerializedName("CinemaDetail") CINEMA_DETAIL("CinemaDetail"),
    @SerializedName("ChannelOverview") CHANNEL_OVERVIEW("ChannelOverview"),
    @SerializedName("ChannelDetail") CHANNEL_DETAIL("ChannelDetail"),
    @SerializedName("Search") SEARCH("Search"),
    @SerializedName("Media") MEDIA("Media"),
    @SerializedName("LiveTV") LIVE_TV("LiveTV"),
    @SerializedName("GuidedSearch") GUIDED_SEARCH("GuidedSearch"),
    @SerializedName("Favorites") FAVORITES("Favorites"),
    @SerializedName("Gallery") GALLERY("Gallery"),
    @SerializedName("GridUS") GRID_US("GridUS"),
    @SerializedName("GridDE") GRID_DE("GridDE"),
    @SerializedName("GridLive") GRID_LIVE("GridLive"),
    @SerializedName("SplashScreen") SPLASH("SplashScreen");

    companion object {
        /**
         * Scans every constant for an exact, case-sensitive match on type. Null or unknown input,
         * such as "start" in lower case, returns null.
         */
        @JvmStatic
        fun getAdUnitByName(s: String?): AdUnitType? {
            for (type in values()) {
                if (type.type == s) {
                    return type
                }
            }
            return null
        }
    }
}
