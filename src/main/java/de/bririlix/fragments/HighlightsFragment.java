package de.bririlix.fragments;

import de.bririlix.core.list.ListItem;
import de.bririlix.lib.data.DOBroadcastEntity;

import java.util.List;

import io.reactivex.Single;

/**
 * Today's tips of the day.
 */
public class HighlightsFragment extends ListItemFragment {

    public static HighlightsFragment newInstance() {
        return new HighlightsFragment();
    }

    @Override
    protected Single<List<ListItem>> load() {
        return today(DOBroadcastEntity::isTipOfTheDay);
    }
}
