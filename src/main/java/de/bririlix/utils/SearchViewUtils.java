/*
 * Turns on suggestion refinement, which lets a suggestion be copied into the query, and hides the
 * submit button.
 */
package de.bririlix.utils;

import androidx.appcompat.widget.SearchView;

/**
 * The search view of the toolbar: the recent searches are its suggestions.
 */
public final class SearchViewUtils {

    private SearchViewUtils() {
    }

    public static void configure(SearchView searchView) {
        searchView.setQueryRefinementEnabled(true);
        searchView.setSubmitButtonEnabled(false);
    }
}
