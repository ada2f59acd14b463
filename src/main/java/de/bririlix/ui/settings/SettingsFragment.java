/*
 * Settings screen that shows and writes two PrefsManager values: a grid type chosen with radio
 * buttons and a category index chosen in a spinner. Each control is set from the stored value
 * before its listener is attached, and every change is written at once.
 */
package de.bririlix.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import de.bririlix.App;
import de.bririlix.R;
import de.bririlix.core.list.ListItem;
import de.bririlix.data.DOChannelCategory;
import de.bririlix.data.DataManager;
import de.bririlix.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings the app reads: the EPG grid type and the channel category of the grid.
 */
public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final PrefsManager prefs = App.getAppComponent().prefsManager();
        RadioGroup grid = view.findViewById(R.id.fragment_settings_rg_grid);
        // The stored string picks the button. vertical and live have their own buttons, and any
        // other value, null included, shows horizontal.
        grid.check("vertical".equals(prefs.getGridType()) ? R.id.fragment_settings_rb_vertical
                : "live".equals(prefs.getGridType()) ? R.id.fragment_settings_rb_live : R.id.fragment_settings_rb_horizontal);
        // Maps the other way: any button other than the two named ones writes horizontal.
        grid.setOnCheckedChangeListener((group, checkedId) -> prefs.setGridType(
                checkedId == R.id.fragment_settings_rb_vertical ? "vertical"
                        : checkedId == R.id.fragment_settings_rb_live ? "live" : "horizontal"));
        List<String> categories = new ArrayList<>();
        // My channels comes first, so index 0 is that entry and the data's categories start at 1.
        categories.add(getString(R.string.my_channels));
        List<ListItem> channels = DataManager.getInstance(requireContext()).getChannelsWithCategoriesNoMyChannels();
        // With no channel data, only the first entry is shown.
        if (channels != null) {
            for (ListItem item : channels) {
                // Only DOChannelCategory items give entries; every other list item is skipped.
                if (item instanceof DOChannelCategory) {
                    categories.add(item.getHeadLine());
                }
            }
        }
        Spinner category = view.findViewById(R.id.fragment_settings_sp_category);
        category.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, categories));
        // Caps the stored index at the last entry: with 3 entries, a stored 5 selects 2. The list
        // always has at least one entry, so the cap is never below 0.
        category.setSelection(Math.min(prefs.getSelectedCategoryIndex(), categories.size() - 1));
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View row, int position, long id) {
                // Stores the position, not the name, so the index refers to the list as it is
                // built here.
                prefs.setSelectedCategoryIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
