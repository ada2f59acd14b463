/*
 * Adapts a list of category names to a spinner. The closed view and the drop-down rows come from
 * the same layout, and the drop-down also bolds the row at the spinner's selected position.
 * attachTo must be given the spinner for that bolding; until then no row is bold. The edit button
 * shows only on entry 0 and only when the adapter was built as editable, and its taps go to the
 * listener given at construction.
 */
package de.bririlix.adapter.spinner;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import de.bririlix.R;

import java.util.List;

/**
 * The channel categories of the toolbar; entry 0, my channels, can have an edit button, which the
 * listener hears. In the list the chosen category is bold.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<String> {

    private final View.OnClickListener editListener;
    private final boolean editable;
    private Spinner spinner;

    public CategorySpinnerAdapter(Context context, List<String> categories, View.OnClickListener editListener,
                                  boolean editable) {
        super(context, R.layout.epg_category_spinner_item, R.id.epg_category_spinner_item_tv_name, categories);
        this.editListener = editListener;
        this.editable = editable;
    }

    public void attachTo(Spinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.epg_category_spinner_item, parent, false);
        ((TextView) row.findViewById(R.id.epg_category_spinner_item_tv_name)).setText(getItem(position));
        View edit = row.findViewById(R.id.epg_category_spinner_item_tv_edit);
        edit.setVisibility(editable && position == 0 ? View.VISIBLE : View.GONE);
        // The listener is set on every row, hidden ones too; a view that is GONE receives no taps.
        edit.setOnClickListener(editListener);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = getView(position, convertView, parent);
        // Read each time a drop-down row is built, so the bold row follows the current selection.
        boolean chosen = spinner != null && spinner.getSelectedItemPosition() == position;
        ((TextView) row.findViewById(R.id.epg_category_spinner_item_tv_name))
                .setTypeface(null, chosen ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
