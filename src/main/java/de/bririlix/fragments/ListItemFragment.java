/*
 * Base for the list screens: subclasses supply load(), which runs on the io scheduler, and its
 * result reaches show() on the main thread. onViewCreated wires the list and starts the first
 * load, and onDestroyView disposes the one still running. today() is the shared loader that
 * filters one TV day's broadcasts by a predicate, and a tap on a broadcast row posts a
 * ShowDetailsEvent on the bus.
 */
package de.bririlix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.bririlix.App;
import de.bririlix.R;
import de.bririlix.adapter.ListItemAdapter;
import de.bririlix.bus.BusProvider;
import de.bririlix.core.list.ListItem;
import de.bririlix.core.time.DateComparator;
import de.bririlix.data.DataManager;
import de.bririlix.events.ShowDetailsEvent;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.tracking.DetailTracking;
import de.bririlix.ui.common.ActivityAwareFragment;
import de.bririlix.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Predicate;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * A screen that lists what load() gives; a broadcast tapped opens its details.
 */
public abstract class ListItemFragment extends ActivityAwareFragment {

    protected ListView listView;

    /**
     * The day the list shows, where it shows one: today unless another is chosen.
     */
    protected Calendar day = CalendarUtils.now();
    private TextView emptyView;
    /**
     * The subscription of the latest reload(), disposed with the view so no result reaches a
     * destroyed list.
     */
    private Disposable loading;

    protected abstract Single<List<ListItem>> load();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.fragment_list_lv);
        emptyView = view.findViewById(R.id.fragment_list_tv_empty);
        // Whenever the adapter has no rows, the list shows this view with the text that reload(),
        // show() or the error path last set.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((parent, row, position, id) ->
                onItemClicked((ListItem) parent.getItemAtPosition(position)));
        reload();
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Needs the views from onViewCreated, since it writes to emptyView first; a failure keeps the
     * current adapter and only switches the empty text to the error string.
     */
    public void reload() {
        emptyView.setText(R.string.list_loading);
        loading = load().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, error -> {
                    Timber.e(error, "Error while loading %s", getClass().getSimpleName());
                    emptyView.setText(R.string.list_error);
                });
    }

    protected void show(List<ListItem> items) {
        emptyView.setText(R.string.list_empty);
        listView.setAdapter(new ListItemAdapter(requireContext(), items));
    }

    /**
     * The broadcasts of the day's TV day on my channels that pass the test, by start.
     */
    protected Single<List<ListItem>> today(Predicate<DOBroadcastEntity> test) {
        // Cloned so that moving back a day never alters the field day that onDateSelected sets.
        Calendar tvDay = (Calendar) day.clone();
        // When DateComparator.isBeforeDayChange holds, the moment still belongs to the previous TV
        // day, so the previous calendar day is requested.
        if (DateComparator.isBeforeDayChange(tvDay)) {
            tvDay.add(Calendar.DAY_OF_MONTH, -1);
        }
        return DataManager.getInstance(requireContext())
                .getTvOverviewSortedRx(tvDay, null, ((App) requireContext().getApplicationContext()).getBroadcastDao())
                .map(broadcasts -> {
                    List<ListItem> items = new ArrayList<>();
                    for (DOBroadcastEntity broadcast : broadcasts) {
                        // An exception thrown by the test fails the whole Single and ends in
                        // reload()'s error path.
                        if (test.test(broadcast)) {
                            items.add(broadcast);
                        }
                    }
                    return items;
                });
    }

    protected void onItemClicked(ListItem item) {
        // Rows that are not DOBroadcastEntity instances ignore taps.
        if (item instanceof DOBroadcastEntity) {
            BusProvider.getInstance().post(new ShowDetailsEvent((DOBroadcastEntity) item, false, false,
                    new DetailTracking(getClass().getSimpleName())));
        }
    }
}
