/*
 * Hosts one section in its content container, chosen by a string in the arguments under SECTION.
 * newInstance(element, bundle) writes that string from a MenuElement and getMenuElement() reads it
 * back, so the two mappings must stay in step; createSection() then switches on the element. The
 * child is added only on first creation, and getContentFragment() returns whichever child the
 * container holds now.
 */
package de.bririlix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.bririlix.App;
import de.bririlix.R;
import de.bririlix.activities.tablet.HomeActivityTablet;
import de.bririlix.data.DataManager;
import de.bririlix.enums.MenuElement;
import de.bririlix.fragments.epg.VerticalEpgFragment;
import de.bririlix.fragments.listings.MyChannelsFragment;

/**
 * The overview: the section its bundle names under "DeepLinkActivity.DEEPLINK_EXTRA" (the EPG,
 * the highlights, the media library or the channels), or what runs now.
 */
public class OverviewFragment extends Fragment {

    private static final String SECTION = "DeepLinkActivity.DEEPLINK_EXTRA";

    public static OverviewFragment newInstance(Bundle bundle) {
        OverviewFragment fragment = new OverviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The overview with the element's section, unless the bundle names one.
     */
    public static OverviewFragment newInstance(MenuElement element, Bundle bundle) {
        // When a bundle is passed, that bundle itself receives the key, so the caller's bundle is
        // changed.
        Bundle args = bundle != null ? bundle : new Bundle();
        // A key already present, even one holding null, wins over the element.
        if (!args.containsKey(SECTION)) {
            // Elements other than these four store null, which getMenuElement() reads as OVERVIEW;
            // MenuElement.OVERVIEW, for example, ends up showing the StartFragment.
            args.putString(SECTION, element == MenuElement.EPG ? "epg" : element == MenuElement.HIGHLIGHTS ? "highlights"
                    : element == MenuElement.LIBRARY ? "medialib" : element == MenuElement.CHANNEL ? "channel" : null);
        }
        return newInstance(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the previous child, so replacing it
        // again would throw away its restored state.
        if (savedInstanceState == null) {
            // commitNow makes the child available to getContentFragment() as soon as this returns.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_overview_fl_content, createSection()).commitNow();
        }
    }

    private Fragment createSection() {
        switch (getMenuElement()) {
            case EPG:
                // the tablet's grid is the one its toolbar chose, or the deep link's, at its date and mode
                if (getActivity() instanceof HomeActivityTablet) {
                    return ((HomeActivityTablet) getActivity()).createEpgFragment(
                            App.getAppComponent().prefsManager().getGridType(), getArguments());
                }
                return VerticalEpgFragment.newInstance(getArguments());
            case HIGHLIGHTS:
                return HighlightsFragment.newInstance();
            case LIBRARY:
                return MediaLibraryFragment.newInstance();
            case CHANNEL:
                return MyChannelsFragment.newInstance(false, DataManager.getInstance(requireContext()).isPremium());
            // Reached for OVERVIEW, which covers every missing or unknown section string.
            default:
                return StartFragment.newInstance();
        }
    }

    public Fragment getContentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.fragment_overview_fl_content);
    }

    /**
     * The section shown: the menu element it belongs to.
     */
    public MenuElement getMenuElement() {
        // No arguments and a missing key both give null and fall through to OVERVIEW.
        String section = getArguments() != null ? getArguments().getString(SECTION) : null;
        if ("epg".equals(section)) {
            return MenuElement.EPG;
        } else if ("highlights".equals(section)) {
            return MenuElement.HIGHLIGHTS;
        } else if ("medialib".equals(section)) {
            return MenuElement.LIBRARY;
        } else if ("channel".equals(section)) {
            return MenuElement.CHANNEL;
        }
        return MenuElement.OVERVIEW;
    }

    /**
     * The overview is the last screen: back may always leave it.
     */
    public boolean canLeave() {
        return true;
    }
}
