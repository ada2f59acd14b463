/*
 * Binds ListItem objects to list_item rows, reusing recycled rows. The title always shows the
 * headline and is bold when the item's type is 1. The subline appears only for DOBroadcastEntity
 * items, filled from a format string with the start, the channel and the genre.
 */
package de.bririlix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.bririlix.R;
import de.bririlix.core.list.ListItem;
import de.bririlix.lib.data.DOBroadcastEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the app's lists: a broadcast with its time, channel and genre; headers in bold; anything
 * else by its headline.
 */
public class ListItemAdapter extends ArrayAdapter<ListItem> {

    /**
     * A German short weekday followed by the 24-hour time, so a Monday start at 20:15 shows the
     * German abbreviation for Monday and 20:15.
     */
    private final SimpleDateFormat time = new SimpleDateFormat("EE HH:mm", Locale.GERMANY);

    public ListItemAdapter(Context context, List<? extends ListItem> items) {
        super(context, R.layout.list_item, R.id.list_item_tv_title);
        // The three-argument constructor gives the adapter its own list, so later changes to the
        // caller's list do not show.
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        ListItem item = getItem(position);
        TextView title = row.findViewById(R.id.list_item_tv_title);
        TextView subline = row.findViewById(R.id.list_item_tv_subline);
        title.setText(item.getHeadLine());
        title.setTypeface(null, item.getType() == 1 ? Typeface.BOLD : Typeface.NORMAL);
        if (item instanceof DOBroadcastEntity) {
            DOBroadcastEntity broadcast = (DOBroadcastEntity) item;
            // films show the day they come to the cinema
            String start = broadcast.getCinemaStart() != null ? broadcast.getCinemaStart()
                    : time.format(new Date(broadcast.getTimestart()));
            subline.setText(getContext().getString(R.string.list_item_broadcast, start,
                    broadcast.getChannelName(), broadcast.getGenre()));
            subline.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may still show a subline, so non-broadcast rows hide it explicitly.
            subline.setVisibility(View.GONE);
        }
        return row;
    }
}
