/*
 * Lists the films of one cinema listing, with a tab row above the list to switch listings. The
 * current listing lives in type: onCreate takes it from the "cinema" argument, a tab tap replaces
 * it, and load always fetches the listing it names.
 */
package de.bririlix.fragments.listings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.bririlix.R;
import de.bririlix.api.EpgChannelLoader;
import de.bririlix.core.list.ListItem;
import de.bririlix.fragments.ListItemFragment;
import de.bririlix.types.CinemaType;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * The cinema's films of one listing: new, coming or the charts, chosen above the list.
 */
public class CinemaFragment extends ListItemFragment {

    /**
     * Kept when the arguments name no listing or a key that no type matches.
     */
    private CinemaType type = CinemaType.NEW;

    /**
     * The bundle may name the listing under "cinema" by its type key, e.g. "preview".
     */
    public static CinemaFragment newInstance(Bundle bundle) {
        CinemaFragment fragment = new CinemaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getArguments() != null ? getArguments().getString("cinema") : null;
        // The loop does not stop at a match, so if two types shared a key the last one would win;
        // a null key matches none.
        for (CinemaType cinemaType : CinemaType.values()) {
            if (cinemaType.getType().equals(key)) {
                type = cinemaType;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // One equal-width tab per type is built before super.onViewCreated, and listView is used
        // only after that call.
        LinearLayout tabs = new LinearLayout(requireContext());
        for (final CinemaType cinemaType : CinemaType.values()) {
            Button tab = new Button(requireContext());
            tab.setText(cinemaType.getTitle());
            tab.setBackgroundResource(R.drawable.cinema_tab);
            tab.setSelected(cinemaType == type);
            tab.setOnClickListener(v -> {
                type = cinemaType;
                for (int i = 0; i < tabs.getChildCount(); i++) {
                    tabs.getChildAt(i).setSelected(tabs.getChildAt(i) == v);
                }
                reload();
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        super.onViewCreated(view, savedInstanceState);
        // The header is added as not selectable, so the tab row never counts as a list item tap.
        listView.addHeaderView(tabs, null, false);
    }

    @Override
    protected Single<List<ListItem>> load() {
        return EpgChannelLoader.getInstance(requireContext()).loadCinema(type.getType()).map(response -> {
            List<ListItem> items = new ArrayList<>();
            // An unsuccessful response, or one with no data, gives an empty list; the data is
            // tagged with the current type before its movies are taken.
            if (response.isSuccessful() && response.body().getData() != null) {
                response.body().getData().setType(type);
                items.addAll(response.body().getData().getMovies());
            }
            return items;
        });
    }
}
