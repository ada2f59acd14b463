package de.bririlix.fragments.epg;

import android.os.Bundle;

import de.bririlix.core.list.ListItem;
import de.bririlix.core.time.DateComparator;
import de.bririlix.data.DataManager;
import de.bririlix.fragments.ListItemFragment;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.util.CalendarUtils;

import java.util.Calendar;
import java.util.List;

import io.reactivex.Single;

/**
 * The program grid of my channels for one TV day, shown at a time of that day: the time the
 * bundle's "epg" gives, or now.
 */
public abstract class EpgFragment extends ListItemFragment {

    /**
     * Where the grid stands: now, 20:15, 22:00, or the day's start at 05:00.
     */
    public enum TimeMode {
        NOW, PRIMETIME, NIGHT, STARTOFDAY
    }

    protected Calendar time;

    /**
     * The grid's rows.
     */
    protected abstract List<ListItem> toItems(List<DOEPGChannel> grids);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        time = CalendarUtils.now();
        if (getArguments() != null && getArguments().containsKey("epg")) {
            time.setTimeInMillis(getArguments().getLong("epg"));
        }
    }

    @Override
    protected Single<List<ListItem>> load() {
        Calendar day = CalendarUtils.getDayStart(time);
        if (DateComparator.isBeforeDayChange(time)) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        DataManager dataManager = DataManager.getInstance(requireContext());
        return dataManager.getEPGChannelGridsRx(dataManager.getSelectedChannelIds(), day, true).map(this::toItems);
    }

    @Override
    protected void show(List<ListItem> items) {
        super.show(items);
        scrollToTime(time);
    }

    /**
     * Goes to the first broadcast that runs at the time.
     */
    public void scrollToTime(Calendar at) {
        time = at;
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof DOBroadcastEntity && ((DOBroadcastEntity) item).getTimeend() > at.getTimeInMillis()) {
                listView.setSelection(i);
                return;
            }
        }
    }
}
