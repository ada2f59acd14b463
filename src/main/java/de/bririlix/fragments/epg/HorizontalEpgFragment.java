/*
 * Lays the grid out as one row per channel, with broadcast cells sized by duration. toItems emits
 * a channel header followed by that channel's broadcasts not yet ended at time. show splits this
 * flat list back into channel names and cell rows and hands them to an adapter that builds each
 * row's cells. Moving the time reloads rather than scrolls, so every row starts at the new time.
 */
package de.bririlix.fragments.epg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.bririlix.R;
import de.bririlix.bus.BusProvider;
import de.bririlix.core.list.ListItem;
import de.bririlix.data.DOChannelCategory;
import de.bririlix.data.list.HorizontalGridItemShow;
import de.bririlix.events.ShowDetailsEvent;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.tracking.DetailTracking;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The grid as a row per channel, its broadcasts from the grid's time on side by side, each as wide
 * as it is long.
 */
public class HorizontalEpgFragment extends EpgFragment {

    /** The width of a minute, in dp. */
    private static final int MINUTE_WIDTH = 4;

    public static HorizontalEpgFragment newInstance(Calendar date, TimeMode mode) {
        HorizontalEpgFragment fragment = new HorizontalEpgFragment();
        fragment.setArguments(arguments(date, mode));
        return fragment;
    }

    @Override
    protected List<ListItem> toItems(List<DOEPGChannel> grids) {
        List<ListItem> items = new ArrayList<>();
        for (DOEPGChannel grid : grids) {
            items.add(new DOChannelCategory(grid.getName()));
            for (DOBroadcastEntity broadcast : grid.getBroadcastList()) {
                // A broadcast ending exactly at time is dropped, so no cell has zero width.
                if (broadcast.getTimeend() > time.getTimeInMillis()) {
                    items.add(broadcast);
                }
            }
        }
        return items;
    }

    @Override
    protected void show(List<ListItem> items) {
        final List<List<HorizontalGridItemShow>> rows = new ArrayList<>();
        final List<String> channels = new ArrayList<>();
        float density = getResources().getDisplayMetrics().density;
        for (ListItem item : items) {
            if (item instanceof DOChannelCategory) {
                channels.add(item.getHeadLine());
                rows.add(new ArrayList<>());
            } else {
                DOBroadcastEntity broadcast = (DOBroadcastEntity) item;
                // Cells start at the grid time, so a broadcast already running is cut: 19:30 to
                // 21:00 at 20:15 gives 45 minutes, 45 × 4 = 180 dp, 360 px at density 2. Partial
                // minutes are truncated.
                long minutes = (broadcast.getTimeend() - Math.max(broadcast.getTimestart(), time.getTimeInMillis())) / 60_000;
                // Relies on toItems putting a header before every broadcast; a broadcast before
                // any header would have no row to join.
                rows.get(rows.size() - 1).add(new HorizontalGridItemShow(broadcast, (int) (minutes * MINUTE_WIDTH * density), false));
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(requireContext(), R.layout.epg_horizontal_row, R.id.epg_horizontal_row_tv_channel, channels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                LinearLayout cells = row.findViewById(R.id.epg_horizontal_row_ll_cells);
                // Rows are recycled through convertView, so the previous row's cells are removed
                // before this row's are added.
                cells.removeAllViews();
                for (HorizontalGridItemShow cell : rows.get(position)) {
                    View view = LayoutInflater.from(getContext()).inflate(cell.getLayout(), cells, false);
                    // Layout params exist because the cell was inflated against cells.
                    view.getLayoutParams().width = cell.getWidth();
                    ((TextView) view.findViewById(R.id.list_horizontal_grid_item_teaser_tv_title)).setText(cell.getBroadcast().getTitle());
                    view.setOnClickListener(v -> BusProvider.getInstance().post(new ShowDetailsEvent(cell.getBroadcast(),
                            false, false, new DetailTracking(HorizontalEpgFragment.class.getSimpleName()))));
                    cells.addView(view);
                }
                return row;
            }
        });
    }

    /**
     * The rows start at the time.
     */
    @Override
    protected void scrollToTime(Calendar at) {
        // This show never calls the base show or its scroll, so a new time is applied by loading
        // again and filtering in toItems.
        reload();
    }
}
