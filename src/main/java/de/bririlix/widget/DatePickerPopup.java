/*
 * A popup whose content view holds a linear layout of day entries built from DataManager's date
 * list. refresh rebuilds that layout and is called from the constructor and from setDate. date is
 * the only state and decides which entry is marked. A tap closes the popup and then passes the
 * tapped view to the caller's listener, which reads the day from the view's tag.
 */
package de.bririlix.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.bririlix.R;
import de.bririlix.data.DataManager;
import de.bririlix.data.list.DateSelectListItem;

import java.util.Calendar;

/**
 * The toolbar's day picker: one entry per day the EPG offers, each tagged with its Date, which the
 * listener hears when it is tapped.
 */
public class DatePickerPopup extends PopupWindow {

    private final FragmentActivity activity;
    private final View.OnClickListener listener;
    /**
     * Null until setDate is called, so the first build marks no day.
     */
    private Calendar date;

    public DatePickerPopup(View contentView, int width, int height, boolean focusable, FragmentActivity activity,
                           View.OnClickListener listener) {
        super(contentView, width, height, focusable);
        this.activity = activity;
        this.listener = listener;
        // The content view given to super must already contain epg_datepicker_ll_days; date is
        // still null at this point.
        refresh();
    }

    /**
     * The days again, the chosen one marked.
     */
    public void refresh() {
        LinearLayout days = getContentView().findViewById(R.id.epg_datepicker_ll_days);
        // Earlier entries are cleared so that repeated refreshes don't pile up duplicates.
        days.removeAllViews();
        for (DateSelectListItem day : DataManager.getInstance(activity).getTVSDateSelectData(true)) {
            TextView entry = (TextView) LayoutInflater.from(activity).inflate(R.layout.epg_datepicker_item, days, false);
            entry.setText(day.getHeadLine());
            entry.setTag(day.getDate().getTime());
            // Only the day of year is compared, not the year.
            entry.setSelected(date != null && day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR));
            entry.setOnClickListener(v -> {
                // The popup is dismissed before the listener runs, so the listener sees it closed.
                dismiss();
                listener.onClick(v);
            });
            days.addView(entry);
        }
    }

    public void setDate(Calendar date) {
        this.date = date;
        refresh();
    }
}
