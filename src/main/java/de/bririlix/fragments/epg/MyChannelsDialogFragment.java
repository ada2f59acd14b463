/*
 * Hosts MyChannelsFragment in edit mode inside a dialog, in a container view created in code.
 */
package de.bririlix.fragments.epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import de.bririlix.data.DataManager;
import de.bririlix.fragments.listings.MyChannelsFragment;

/**
 * The tablet's my channels: the phone's screen, in edit mode, in a dialog.
 */
public class MyChannelsDialogFragment extends DialogFragment {

    public static MyChannelsDialogFragment newInstance() {
        return new MyChannelsDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(requireContext());
        // The container needs an id for the child fragment transaction to find it.
        content.setId(View.generateViewId());
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child fragment manager brings the child back itself, so adding it
        // again would stack a second copy; commitNow adds it before this method returns.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(view.getId(),
                    MyChannelsFragment.newInstance(true, DataManager.getInstance(requireContext()).isPremium())).commitNow();
        }
    }
}
