/*
 * Lists, for every channel, the broadcasts running at the grid's time, with no channel headers, so
 * the base scroll selects the first of them.
 */
package de.bririlix.fragments.epg;

import de.bririlix.core.list.ListItem;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.player.PlayerCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What each channel shows at the grid's time.
 */
public class LiveEpgFragment extends EpgFragment {

    /**
     * The width of the content, the autoplay flag and the player are what the caller knows; the
     * list needs none of them.
     */
    public static LiveEpgFragment newInstance(Calendar date, TimeMode mode, int width, boolean autoPlay,
                                              PlayerCallback player) {
        LiveEpgFragment fragment = new LiveEpgFragment();
        fragment.setArguments(arguments(date, mode));
        return fragment;
    }

    @Override
    protected List<ListItem> toItems(List<DOEPGChannel> grids) {
        List<ListItem> items = new ArrayList<>();
        for (DOEPGChannel grid : grids) {
            for (DOBroadcastEntity broadcast : grid.getBroadcastList()) {
                // Start inclusive, end exclusive: at 20:15 a broadcast from 20:00 to 20:15 is left
                // out and one from 20:15 to 21:00 is kept, so back-to-back broadcasts never both
                // appear.
                if (broadcast.getTimestart() <= time.getTimeInMillis() && time.getTimeInMillis() < broadcast.getTimeend()) {
                    items.add(broadcast);
                }
            }
        }
        return items;
    }
}
