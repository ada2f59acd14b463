/*
 * Flattens the grids into one list of channel headers, each followed by all of that channel's
 * broadcasts; positioning is left to the base scroll.
 */
package de.bririlix.fragments.epg;

import android.os.Bundle;

import de.bririlix.core.list.ListItem;
import de.bririlix.data.DOChannelCategory;
import de.bririlix.lib.data.DOEPGChannel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The grid as one list: each channel's name, then its broadcasts.
 */
public class VerticalEpgFragment extends EpgFragment {

    /**
     * The bundle is used as given; without an "epg" key the grid opens at now.
     */
    public static VerticalEpgFragment newInstance(Bundle bundle) {
        VerticalEpgFragment fragment = new VerticalEpgFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static VerticalEpgFragment newInstance(Calendar date, TimeMode mode) {
        return newInstance(arguments(date, mode));
    }

    @Override
    protected List<ListItem> toItems(List<DOEPGChannel> grids) {
        List<ListItem> items = new ArrayList<>();
        for (DOEPGChannel grid : grids) {
            items.add(new DOChannelCategory(grid.getName()));
            // Nothing is filtered here, so earlier broadcasts stay above the selected one.
            items.addAll(grid.getBroadcastList());
        }
        return items;
    }
}
