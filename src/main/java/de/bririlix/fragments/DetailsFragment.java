/*
 * Shows one broadcast, loaded by asset id when the view is created and cancelled when the view is
 * destroyed. A good response fills the title, info line and text; a failed one shows an error in
 * the title. The images and trailer buttons appear only when there is something to open.
 */
package de.bririlix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.bririlix.R;
import de.bririlix.activities.GalleryActivity;
import de.bririlix.activities.VideoPlayerActivity;
import de.bririlix.api.EpgChannelLoader;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOImages;
import de.bririlix.mvp.model.Asset;
import de.bririlix.mvp.model.AssetImageParcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * One broadcast's details from the back end; its images open the gallery, its trailer the player.
 */
public class DetailsFragment extends Fragment {

    private Disposable loading;

    public static DetailsFragment newInstance(String assetId, Asset asset) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putString("assetId", assetId);
        // Only the asset id goes into the arguments, which survive recreation; everything shown is
        // loaded again from it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads on the IO scheduler and delivers on the main thread, where the views are touched.
        loading = EpgChannelLoader.getInstance(requireContext()).loadBroadcast(requireArguments().getString("assetId"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A failed status or an empty body puts the error text in the title view. A
                    // thrown error is only logged, which leaves the view as it was inflated.
                    if (response.isSuccessful() && response.body() != null) {
                        show(view, response.body());
                    } else {
                        ((TextView) view.findViewById(R.id.fragment_details_tv_title)).setText(R.string.error_nodata_unknown);
                    }
                }, error -> Timber.e(error, "Error while loading details"));
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a late response from writing into views that no longer exist.
        loading.dispose();
        super.onDestroyView();
    }

    private void show(View view, final DOBroadcastEntity broadcast) {
        requireActivity().setTitle(broadcast.getTitle());
        ((TextView) view.findViewById(R.id.fragment_details_tv_title)).setText(broadcast.getTitle());
        // films show the day they come to the cinema
        ((TextView) view.findViewById(R.id.fragment_details_tv_info)).setText(getString(R.string.details_info,
                broadcast.getChannelName(), broadcast.getCinemaStart() != null ? broadcast.getCinemaStart()
                        : new SimpleDateFormat("EE dd.MM. HH:mm", Locale.GERMANY).format(new Date(broadcast.getTimestart())),
                broadcast.getGenre()));
        ((TextView) view.findViewById(R.id.fragment_details_tv_text)).setText(broadcast.getText());
        // Each image adds its best-quality URL; with a null or empty list the gallery button is
        // hidden.
        final ArrayList<String> images = new ArrayList<>();
        if (broadcast.getImages() != null) {
            for (DOImages image : broadcast.getImages()) {
                images.add(image.getBestQualityImageUrl());
            }
        }
        View gallery = view.findViewById(R.id.fragment_details_tv_images);
        gallery.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        gallery.setOnClickListener(v -> startActivity(new Intent(requireContext(), GalleryActivity.class)
                .putExtra("de.bririlix.EXTRA_TITLE", broadcast.getTitle())
                .putExtra("de.bririlix.EXTRA_IMAGES", new AssetImageParcelable(images))));
        View trailer = view.findViewById(R.id.fragment_details_tv_trailer);
        // There is a trailer only if the first video entry has at least one actual video. The
        // click handler reads the first of these, and it can only be reached while the button is
        // visible.
        boolean hasTrailer = broadcast.getVideos() != null && !broadcast.getVideos().isEmpty()
                && !broadcast.getVideos().get(0).getActualVideos().isEmpty();
        trailer.setVisibility(hasTrailer ? View.VISIBLE : View.GONE);
        // The cinema flag is true whenever the broadcast has a cinema start, the same test that
        // picks what the info line shows.
        trailer.setOnClickListener(v -> startActivity(new Intent(requireContext(), VideoPlayerActivity.class)
                .putExtra("de.bririlix.EXTRA_ASSET", new Asset(broadcast.getAssetId(), broadcast.getTitle(),
                        broadcast.getVideos().get(0).getActualVideos().get(0).getUrl()))
                .putExtra("de.bririlix.EXTRA_TRACK_N_AD_ITEM", broadcast)
                .putExtra("de.bririlix.EXTRA_IS_CINEMA", broadcast.getCinemaStart() != null)));
    }
}
