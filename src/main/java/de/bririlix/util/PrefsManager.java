/*
 * Puts the private "settings" SharedPreferences and some app resources behind typed getters and
 * setters. Every back-end URL is made by appending a path to getBaseUrl, so changing the stored
 * base URL under KEY_BASE_URL redirects all requests; the test setup does this through the same
 * file and key. Setters write with apply, so later reads see the value at once while the disk
 * write runs in the background. Some values come only from resources and ignore the preferences.
 */
package de.bririlix.util;

import android.content.Context;
import android.content.SharedPreferences;

import de.bririlix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's settings: where the back end is, the default channel selection, and how recommendation
 * events are sent.
 */
public class PrefsManager {

    /**
     * The back end's base URL; the string resource base_url when not set.
     */
    public static final String KEY_BASE_URL = "base_url";

    /**
     * Kept for the string, integer and array resources as well as for opening the preferences.
     */
    private final Context context;
    private final SharedPreferences preferences;

    public PrefsManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getBaseUrl() {
        // Paths are appended with no separator, so the base URL must end with a slash: a base
        // ending in api/ gives api/channels.
        return preferences.getString(KEY_BASE_URL, context.getString(R.string.base_url));
    }

    public String getChannelListUrl() {
        return getBaseUrl() + "channels";
    }

    /**
     * The URL of the channel's EPG for the day of the calendar.
     */
    public String getEpgChannelUrl(String channelId, Calendar day) {
        // A new format is made on each call and set to the calendar's own time zone, so the path
        // names the calendar's local day rather than the default zone's day. The US locale keeps
        // the digits ASCII. The result is base + epg/ + channel id + / + the day as yyyy-MM-dd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(day.getTimeZone());
        return getBaseUrl() + "epg/" + channelId + "/" + format.format(day.getTime());
    }

    /**
     * The EPG grid: horizontal, vertical or live.
     */
    public String getGridType() {
        return preferences.getString("grid_type", "horizontal");
    }

    public void setGridType(String gridType) {
        preferences.edit().putString("grid_type", gridType).apply();
    }

    /**
     * The channel category of the grid; 0 is my channels.
     */
    public int getSelectedCategoryIndex() {
        // Returns 0 until something is stored, which selects my channels.
        return preferences.getInt("category", 0);
    }

    public void setSelectedCategoryIndex(int index) {
        preferences.edit().putInt("category", index).apply();
    }

    /**
     * Notes whether the video player is on screen.
     */
    public void setVideoPlayerActive(boolean active) {
        preferences.edit().putBoolean("video_player_active", active).apply();
    }

    /**
     * The URL that takes the recommendation events of the device.
     */
    public String getRecoEventsUrl(String deviceHash) {
        return getBaseUrl() + "events/" + deviceHash;
    }

    /**
     * How many recommendation events are stored before they are sent.
     */
    public int getMinEventsForSending() {
        // Read from a resource, not from the preferences, so it cannot be changed at run time.
        return context.getResources().getInteger(R.integer.min_events_for_sending);
    }

    /**
     * The device's anonymous id, made on first use.
     */
    public synchronized String getDeviceHash() {
        // Because the method is synchronized, the check and the creation happen as one step for
        // this instance, so it never hands out two different ids. apply updates the in-memory
        // value at once, so later reads return the same hash.
        String hash = preferences.getString("device_hash", null);
        if (hash == null) {
            hash = UUID.randomUUID().toString();
            preferences.edit().putString("device_hash", hash).apply();
        }
        return hash;
    }

    /**
     * A new list of the channels selected by default.
     */
    public List<String> getSelectedChannelIds() {
        // The list from Arrays.asList has a fixed size, so it is copied into an ArrayList that the
        // caller may add to and remove from. The preferences are not consulted.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.default_channel_ids)));
    }
}
