/*
 * Lists the broadcasts of the selected TV day that are running at the moment load() is called.
 */
package de.bririlix.fragments;

import de.bririlix.core.list.ListItem;

import java.util.List;

import io.reactivex.Single;

/**
 * What runs now on my channels.
 */
public class StartFragment extends ListItemFragment {

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    @Override
    protected Single<List<ListItem>> load() {
        final long now = System.currentTimeMillis();
        // Start inclusive, end exclusive: 20:00 to 21:00 counts at 20:59, not at 21:00.
        return today(broadcast -> broadcast.getTimestart() <= now && now < broadcast.getTimeend());
    }
}
