/*
 * Reads the update rule from the back end and keeps one flag in the private "settings"
 * preferences. getUpdateInfo makes a blocking OkHttp call, so it must run off Android's main
 * thread. The flag starts false, so shouldImportOldFavorites returns true until
 * setOldFavoritesImported has been called once.
 */
package de.bririlix.core.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bririlix.util.PrefsManager;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import lib.common.app.core.update.AppUpdateInfo;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's configuration: the update info from the back end's config, and whether the favorites of
 * the earlier versions were imported.
 */
@Singleton
public class AppConfig {

    private final PrefsManager prefs;
    private final OkHttpClient client;
    private final SharedPreferences preferences;

    @Inject
    public AppConfig(Application context, PrefsManager prefs, OkHttpClient client) {
        this.prefs = prefs;
        this.client = client;
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Asks the back end; throws when it can't be reached or answers an error.
     */
    public AppUpdateInfo getUpdateInfo(Context context) throws IOException {
        // "config" is appended to the base URL as it stands, so the base URL must end in a slash.
        // Try-with-resources closes the response on every path, the throw included.
        try (Response response = client.newCall(new Request.Builder().url(prefs.getBaseUrl() + "config").build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("config answered " + response.code());
            }
            // A missing minVersionCode or updateUrl makes get return null, and the call then
            // throws NullPointerException. A body that isn't a JSON object throws
            // IllegalStateException.
            JsonObject config = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return new AppUpdateInfo(config.get("minVersionCode").getAsInt(), config.get("updateUrl").getAsString());
        }
    }

    public boolean shouldImportOldFavorites() {
        return !preferences.getBoolean("old_favorites_imported", false);
    }

    public void setOldFavoritesImported() {
        // apply writes to disk later, but the in-memory value changes at once, so the next
        // shouldImportOldFavorites already returns false.
        preferences.edit().putBoolean("old_favorites_imported", true).apply();
    }
}
