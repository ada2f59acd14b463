/*
 * Shows one TV day's channel grid, placed at the time held in the field time. The factories store
 * that time under "epg" through arguments and timeOf, and onCreate reads it back. load fetches the
 * grids of the day getSelectedDate derives from it, for the chosen channel set. Subclasses turn
 * the grids into rows in toItems, and show then selects the first broadcast still running at that
 * time.
 */
package de.bririlix.fragments.epg;

import android.os.Bundle;

import de.bririlix.App;
import de.bririlix.core.list.ListItem;
import de.bririlix.core.time.DateComparator;
import de.bririlix.data.DOChannelCategory;
import de.bririlix.data.DataManager;
import de.bririlix.fragments.ListItemFragment;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.util.CalendarUtils;
import de.bririlix.util.ChannelCategoryBuilder;

import java.util.Calendar;
import java.util.List;

import io.reactivex.Single;

/**
 * The program grid of one TV day, shown at a time of that day: the time the bundle's "epg" gives,
 * or now. Its channels are my channels, or those of the category chosen in the settings or the
 * toolbar.
 */
public abstract class EpgFragment extends ListItemFragment {

    /**
     * Where the grid stands: now, 20:15, 22:00, or the day's start at 05:00.
     */
    public enum TimeMode {
        NOW, PRIMETIME, NIGHT, STARTOFDAY
    }

    /**
     * Read by toItems and scrollToTime; null until onCreate runs, so setTimeMode and
     * getSelectedDate need onCreate first, and a setDate made before onCreate is overwritten
     * there.
     */
    protected Calendar time;

    /**
     * The grid's rows.
     */
    protected abstract List<ListItem> toItems(List<DOEPGChannel> grids);

    /**
     * The arguments of a grid at the mode's time on the day.
     */
    protected static Bundle arguments(Calendar date, TimeMode mode) {
        Bundle args = new Bundle();
        args.putLong("epg", timeOf(mode, date).getTimeInMillis());
        return args;
    }

    /**
     * The mode's time on the day: the current time of day (on today now), or 20:15, 22:00 or 05:00
     * of the day. A time of day before the day change falls on the next calendar day.
     */
    static Calendar timeOf(TimeMode mode, Calendar date) {
        // For a day other than today, the date is copied onto the current clock time, e.g. now
        // 14:30 and date Tuesday give Tuesday 14:30; for a time before the day change the added
        // day lets getSelectedDate, which steps back one day for such times, land on Tuesday
        // again.
        if (mode == TimeMode.NOW) {
            Calendar now = CalendarUtils.now();
            if (!DateComparator.isSameDay(now, date)) {
                now.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                if (DateComparator.isBeforeDayChange(now)) {
                    now.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            return now;
        }
        Calendar time = CalendarUtils.getDayStart(date);
        // Any mode other than PRIMETIME and NIGHT, so STARTOFDAY, gets hour 5; only PRIMETIME sets
        // minute 15.
        time.set(Calendar.HOUR_OF_DAY, mode == TimeMode.PRIMETIME ? 20 : mode == TimeMode.NIGHT ? 22 : 5);
        time.set(Calendar.MINUTE, mode == TimeMode.PRIMETIME ? 15 : 0);
        return time;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays at now when the fragment is built without arguments or without the "epg" key.
        time = CalendarUtils.now();
        if (getArguments() != null && getArguments().containsKey("epg")) {
            time.setTimeInMillis(getArguments().getLong("epg"));
        }
    }

    /**
     * The start of the TV day shown.
     */
    public Calendar getSelectedDate() {
        // Undoes timeOf's extra day: a time before the day change belongs to the previous day's
        // grid, so the day start moves back one day.
        Calendar day = CalendarUtils.getDayStart(time);
        if (DateComparator.isBeforeDayChange(time)) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return day;
    }

    public void setDate(Calendar date, TimeMode mode) {
        time = timeOf(mode, date);
    }

    public void setTimeMode(TimeMode mode) {
        time = timeOf(mode, getSelectedDate());
    }

    public void scrollToTime(TimeMode mode, boolean animate) {
        setTimeMode(mode);
        scrollToTime(time);
    }

    public void onCategoryChanged() {
        reload();
    }

    @Override
    protected Single<List<ListItem>> load() {
        DataManager dataManager = DataManager.getInstance(requireContext());
        // Index 0, or any index past the categories, means my channels; an index k from 1 on picks
        // the k-th group of ChannelCategoryBuilder.group, e.g. 2 takes categories.get(1).
        int category = App.getAppComponent().prefsManager().getSelectedCategoryIndex();
        List<DOChannelCategory> categories = ChannelCategoryBuilder.group(dataManager.getAvailableChannelsList());
        List<String> ids = category > 0 && category <= categories.size()
                ? ChannelCategoryBuilder.channelIds(dataManager.getAvailableChannelsList(),
                categories.get(category - 1).getHeadLine())
                : dataManager.getSelectedChannelIds();
        return dataManager.getEPGChannelGridsRx(ids, getSelectedDate(), true).map(this::toItems);
    }

    @Override
    protected void show(List<ListItem> items) {
        // The adapter must be filled before scrollToTime searches it.
        super.show(items);
        scrollToTime(time);
    }

    /**
     * Goes to the first broadcast that runs at the time.
     */
    protected void scrollToTime(Calendar at) {
        // Channel headers are passed over by the instanceof test; if no broadcast ends after the
        // time, the selection stays unchanged.
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof DOBroadcastEntity && ((DOBroadcastEntity) item).getTimeend() > at.getTimeInMillis()) {
                listView.setSelection(i);
                return;
            }
        }
    }
}
