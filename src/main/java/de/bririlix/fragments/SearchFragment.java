/*
 * Searches through EpgChannelLoader with the query and day of its FilterState and saves the query
 * as a recent suggestion on every load. onCreate copies the filter from the arguments, search()
 * changes that copy's query and reloads, and handleBack() puts the query in the activity title on
 * resume and after each new search.
 */
package de.bririlix.fragments;

import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import de.bririlix.R;
import de.bririlix.api.EpgChannelLoader;
import de.bririlix.core.list.ListItem;
import de.bririlix.data.FilterState;
import de.bririlix.interfaces.BackHandler;
import de.bririlix.sql.SearchSuggestionProvider;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * The back end's results for the search's text and filters; the title names the text, which is kept
 * as a recent search.
 */
public class SearchFragment extends ListItemFragment implements BackHandler {

    private FilterState filter;

    public static SearchFragment newInstance(FilterState filterState) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putSerializable("filter", filterState);
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchFragment create(String query) {
        FilterState filter = new FilterState();
        filter.setQuery(query);
        return newInstance(filter);
    }

    /**
     * The results of another text.
     */
    public void search(String query) {
        filter.setQuery(query);
        // The title changes before the reload, so it names the new text at once.
        handleBack();
        reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a copy: the next search must not change the results shown here
        FilterState given = (FilterState) requireArguments().getSerializable("filter");
        filter = new FilterState();
        // Only the query and the day are taken over; every other field keeps its FilterState
        // default.
        filter.setQuery(given.getQuery());
        filter.setDay(given.getDay());
    }

    @Override
    public void onResume() {
        super.onResume();
        handleBack();
    }

    @Override
    public void handleBack() {
        requireActivity().setTitle(getString(R.string.search_title, filter.getQuery()));
    }

    @Override
    protected Single<List<ListItem>> load() {
        // The authority string must match the one the suggestion provider is registered under, or
        // the query is not stored.
        new SearchRecentSuggestions(requireContext(), "de.bririlix.sql.SearchSuggestionProvider",
                SearchSuggestionProvider.DATABASE_MODE_QUERIES).saveRecentQuery(filter.getQuery(), null);
        return EpgChannelLoader.getInstance(requireContext()).search(filter.getQuery(), filter.getDay())
                .map(response -> {
                    List<ListItem> items = new ArrayList<>();
                    // An unsuccessful response or a missing result list gives an empty list, so
                    // the empty text shows; only a failed call reaches the error text.
                    if (response.isSuccessful() && response.body().getSearchList() != null) {
                        items.addAll(response.body().getSearchList());
                    }
                    return items;
                });
    }
}
