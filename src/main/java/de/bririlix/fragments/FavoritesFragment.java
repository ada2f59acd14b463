/*
 * Loads the stored favorites, turns each into a FavoriteListItem with a formatted line and an
 * active flag, and switches between load order and title order. show() records each fresh load,
 * and sort() always starts from that record, so sorting twice never stacks.
 */
package de.bririlix.fragments;

import de.bririlix.App;
import de.bririlix.R;
import de.bririlix.core.list.ListItem;
import de.bririlix.data.list.FavoriteListItem;
import de.bririlix.enums.ESortFilterType;
import de.bririlix.helper.DateUtils;
import de.bririlix.interfaces.Sortable;
import de.bririlix.store.EventStore;
import de.bririlix.store.model.favorite.FavoriteEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;

/**
 * The stored favorites with their channel and start, by start or by title.
 */
public class FavoritesFragment extends ListItemFragment implements Sortable {

    private List<ListItem> byStart = new ArrayList<>();

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    protected void show(List<ListItem> items) {
        // Only loads come through here; sort() calls super.show() directly, so the recorded order
        // survives any sorting.
        byStart = items;
        super.show(items);
    }

    @Override
    public void sort(ESortFilterType type) {
        List<ListItem> sorted = new ArrayList<>(byStart);
        // Any other type shows the recorded load order again.
        if (type == ESortFilterType.ALPHABETICAL) {
            sorted.sort(Comparator.comparing(ListItem::getHeadLine, String.CASE_INSENSITIVE_ORDER));
        }
        super.show(sorted);
    }

    @Override
    protected Single<List<ListItem>> load() {
        // Weekday abbreviation, day, month and time, e.g. a start on 5 March at 20:15 gives the
        // weekday followed by 05.03. 20:15.
        final SimpleDateFormat format = new SimpleDateFormat("EE dd.MM. HH:mm", Locale.GERMANY);
        return EventStore.loadFavorites(((App) requireContext().getApplicationContext()).getBroadcastDao())
                .map(favorites -> {
                    List<ListItem> items = new ArrayList<>();
                    for (FavoriteEntity favorite : favorites) {
                        // The item is active while DateUtils.isExpired reports that the favorite's
                        // end has not passed.
                        items.add(new FavoriteListItem(getString(R.string.favorites_item, favorite.getTitle(),
                                favorite.getChannelName(), format.format(new Date(favorite.getTimeStart()))),
                                !DateUtils.isExpired(favorite.getTimeEnd()), favorite.getType()));
                    }
                    return items;
                });
    }
}
