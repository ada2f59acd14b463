/*
 * Feeds a view pager with one fragment page per image URL. For a position, the adapter creates a
 * fresh ImageFragment and passes the URL in its arguments; the page loads the image when its view
 * is made. Pages away from the current one can be destroyed and rebuilt from their saved state, so
 * the URL has to travel in the arguments bundle rather than in a field.
 */
package de.bririlix.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.bririlix.lib.images.ImageLoader;

import java.util.List;

/**
 * One page per image of the gallery. The premium flag would spare premium users the gallery's ads;
 * no ad is served, so every user gets the images alone.
 */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> images;

    public GalleryPagerAdapter(FragmentManager fragmentManager, Context context, List<String> images, boolean isPremium) {
        // Only the visible page is resumed; the other pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment page = new ImageFragment();
        Bundle args = new Bundle();
        // This key must match the one that ImageFragment reads in onCreateView.
        args.putString("url", images.get(position));
        page.setArguments(args);
        return page;
    }

    /**
     * A page: the image, loaded from its URL.
     */
    public static class ImageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(requireContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.with(requireContext()).load(requireArguments().getString("url")).into(image);
            return image;
        }
    }
}
