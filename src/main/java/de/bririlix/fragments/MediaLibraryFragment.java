/*
 * Lists the broadcasts of the selected TV day that carry at least one video.
 */
package de.bririlix.fragments;

import de.bririlix.core.list.ListItem;
import de.bririlix.interfaces.DateSelectable;

import java.util.Calendar;
import java.util.List;

import io.reactivex.Single;

/**
 * The broadcasts that have videos, today or of the day chosen.
 */
public class MediaLibraryFragment extends ListItemFragment implements DateSelectable {

    public static MediaLibraryFragment newInstance() {
        return new MediaLibraryFragment();
    }

    @Override
    public void onDateSelected(Calendar date) {
        // Needs the view to exist, because reload() writes to the empty view.
        day = date;
        reload();
    }

    @Override
    protected Single<List<ListItem>> load() {
        // A null video list counts as none, so such broadcasts are left out.
        return today(broadcast -> broadcast.getVideos() != null && !broadcast.getVideos().isEmpty());
    }
}
