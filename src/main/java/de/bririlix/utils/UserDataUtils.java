/*
 * Clears the stored user data and the search history kept by the suggestion provider. The
 * authority string must match the provider's registered authority for that history to be found.
 */
package de.bririlix.utils;

import android.content.Context;
import android.provider.SearchRecentSuggestions;

import de.bririlix.lib.user.UserDataManager;
import de.bririlix.sql.SearchSuggestionProvider;

/**
 * What the app kept of a user: their data and their recent searches.
 */
public final class UserDataUtils {

    private UserDataUtils() {
    }

    public static void clear(Context context) {
        UserDataManager.setUserData(null);
        new SearchRecentSuggestions(context, "de.bririlix.sql.SearchSuggestionProvider",
                SearchSuggestionProvider.DATABASE_MODE_QUERIES).clearHistory();
    }
}
