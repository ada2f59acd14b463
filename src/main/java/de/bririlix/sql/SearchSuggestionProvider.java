package de.bririlix.sql;

import android.content.SearchRecentSuggestionsProvider;

/**
 * This class creates the local suggestion provider for the search dialog.
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public SearchSuggestionProvider() {
        // The authority must equal the one declared for this provider; query mode stores each
        // submitted search.
        setupSuggestions("de.bririlix.sql.SearchSuggestionProvider", DATABASE_MODE_QUERIES);
    }
}
