/*
 * Shows the broadcasts of a single channel, named by the "channel" argument, and titles the
 * activity with that channel's name on every resume.
 */
package de.bririlix.fragments.listings;

import android.os.Bundle;

import de.bririlix.core.list.ListItem;
import de.bririlix.data.DataManager;
import de.bririlix.fragments.ListItemFragment;
import de.bririlix.lib.data.DOChannel;
import de.bririlix.lib.data.DOEPGChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

/**
 * One channel's program of today; the title is the channel's name.
 */
public class ChannelFragment extends ListItemFragment {

    /**
     * The history flag and the width of the content are what the caller knows; the list needs
     * neither.
     */
    public static ChannelFragment newInstance(String channelId, boolean addToHistory, int width) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        // Only the id is stored; it is all that onResume and load read.
        args.putString("channel", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        DOChannel channel = DataManager.getInstance(requireContext()).getChannelByIdAll(requireArguments().getString("channel"));
        // An id unknown to the data manager leaves the activity title as it was.
        if (channel != null) {
            requireActivity().setTitle(channel.getName());
        }
    }

    @Override
    protected Single<List<ListItem>> load() {
        // The id is wrapped in a mutable list; the grids loaded with a null date are flattened
        // into one list of broadcasts in grid order.
        List<String> ids = new ArrayList<>(Collections.singletonList(requireArguments().getString("channel")));
        return DataManager.getInstance(requireContext()).getEPGChannelGridsRx(ids, null, true).map(grids -> {
            List<ListItem> items = new ArrayList<>();
            for (DOEPGChannel grid : grids) {
                items.addAll(grid.getBroadcastList());
            }
            return items;
        });
    }
}
