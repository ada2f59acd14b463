/*
 * Shows the user's channels in one of two modes fixed by the "edit" argument. Browse mode lists
 * channels grouped with categories and lets the activity open a tapped one. Edit mode lists every
 * available channel as a checkbox row, keeps the channels' selected flags in the list channels and
 * hands that list over on save. The saved event comes back over the bus while the fragment is
 * resumed and shows a toast.
 */
package de.bririlix.fragments.listings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import de.bririlix.R;
import de.bririlix.activities.phone.ChannelOpener;
import de.bririlix.adapter.ListItemAdapter;
import de.bririlix.bus.BusProvider;
import de.bririlix.data.DataManager;
import de.bririlix.events.MyChannelsSavedEvent;
import de.bririlix.lib.data.DOChannel;
import de.bririlix.ui.common.ActivityAwareFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * My channels: in edit mode every available channel, the selected ones checked, to change and save
 * the selection; in browse mode the channels by category, a tap opening the channel's program.
 */
public class MyChannelsFragment extends ActivityAwareFragment {

    private DataManager dataManager;
    /**
     * Set only in edit mode; row positions index it directly, matching the names built from it.
     */
    private List<DOChannel> channels;

    /**
     * Premium users' lists hold the premium channels too; the data layer knows the status.
     */
    public static MyChannelsFragment newInstance(boolean edit, boolean premium) {
        MyChannelsFragment fragment = new MyChannelsFragment();
        Bundle args = new Bundle();
        args.putBoolean("edit", edit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mychannels, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dataManager = DataManager.getInstance(requireContext());
        ListView list = view.findViewById(R.id.fragment_mychannels_lv);
        View save = view.findViewById(R.id.fragment_mychannels_tv_save);
        // Browse mode returns early, so channels stays null and the save button is hidden.
        if (!requireArguments().getBoolean("edit")) {
            save.setVisibility(View.GONE);
            list.setAdapter(new ListItemAdapter(requireContext(), dataManager.getChannelsWithCategories() != null
                    ? dataManager.getChannelsWithCategories() : new ArrayList<>()));
            list.setOnItemClickListener((parent, row, position, id) -> {
                Object item = parent.getItemAtPosition(position);
                // Category rows are not DOChannel and are ignored; so is any tap when the activity
                // does not implement ChannelOpener.
                if (item instanceof DOChannel && getActivity() instanceof ChannelOpener) {
                    ((ChannelOpener) getActivity()).openChannel((DOChannel) item, true);
                }
            });
            return;
        }
        channels = dataManager.getAvailableChannelsList();
        List<String> selected = dataManager.getSelectedChannelIds();
        List<String> names = new ArrayList<>();
        for (DOChannel channel : channels) {
            names.add(channel.getName());
        }
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, names));
        // Each channel's selected flag is reset from the stored ids before the row's check mirrors
        // it, so flags and checks start equal.
        for (int i = 0; i < channels.size(); i++) {
            channels.get(i).setSelected(selected.contains(channels.get(i).getId()));
            list.setItemChecked(i, channels.get(i).isSelected());
        }
        list.setOnItemClickListener((parent, row, position, id) ->
                dataManager.updateChannelSelectionStatus(channels.get(position)));
        // The whole list is handed over, with the flags as they stand at the tap.
        save.setOnClickListener(v -> dataManager.saveMyChannels(channels));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a save that finishes while the fragment
        // is paused shows no toast.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onMyChannelsSaved(MyChannelsSavedEvent event) {
        Toast.makeText(requireContext(), R.string.mychannels_saved, Toast.LENGTH_SHORT).show();
    }
}
