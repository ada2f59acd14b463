/*
 * Lists the broadcasts of the selected TV day that are marked as tip of the day.
 */
package de.bririlix.fragments;

import de.bririlix.core.list.ListItem;
import de.bririlix.interfaces.DateSelectable;
import de.bririlix.lib.data.DOBroadcastEntity;

import java.util.Calendar;
import java.util.List;

import io.reactivex.Single;

/**
 * The tips of the day, today or of the day chosen.
 */
public class HighlightsFragment extends ListItemFragment implements DateSelectable {

    public static HighlightsFragment newInstance() {
        return new HighlightsFragment();
    }

    @Override
    public void onDateSelected(Calendar date) {
        // Needs the view to exist, since reload() writes to the empty view first.
        day = date;
        reload();
    }

    @Override
    protected Single<List<ListItem>> load() {
        return today(DOBroadcastEntity::isTipOfTheDay);
    }
}
