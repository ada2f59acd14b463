/*
 * Full-screen player fragment whose view is a new VideoPlayerView built on the hosting activity;
 * the inflater and container go unused.
 */
package de.bririlix.lib.exoplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.bririlix.lib.widget.VideoPlayerView;

public class VideoPlayerFragmentFullscreen extends ExoPlayerFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return new VideoPlayerView(getActivity());
    }
}
