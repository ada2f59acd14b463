package de.bririlix.fragments;

import de.bririlix.core.list.ListItem;

import java.util.List;

import io.reactivex.Single;

/**
 * Today's broadcasts that have videos.
 */
public class MediaLibraryFragment extends ListItemFragment {

    public static MediaLibraryFragment newInstance() {
        return new MediaLibraryFragment();
    }

    @Override
    protected Single<List<ListItem>> load() {
        return today(broadcast -> broadcast.getVideos() != null && !broadcast.getVideos().isEmpty());
    }
}
