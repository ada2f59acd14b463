/*
 * Assembles a pre-roll request URL from the configured base URL, with query parameters for the
 * section and the device and, when an item is given, its channel and title.
 */
package de.bririlix.ads;

import android.net.Uri;

import de.bririlix.common.list.AdItem;
import de.bririlix.enums.AdUnitType;
import de.bririlix.util.PrefsManager;

/**
 * Builds the URL that asks for a video's pre-roll.
 */
public final class AdUrlBuilder {

    private AdUrlBuilder() {
    }

    /**
     * The pre-roll of the section, for the device, with the channel and title of the item if one is
     * given.
     */
    public static String buildPreRollUrl(PrefsManager prefs, AdUnitType section, boolean isTablet, AdItem item) {
        // The base URL is joined directly to the path, so it needs a trailing slash.
        // appendQueryParameter encodes each value.
        Uri.Builder url = Uri.parse(prefs.getBaseUrl() + "ads/preroll").buildUpon()
                .appendQueryParameter("section", section.getType())
                .appendQueryParameter("device", isTablet ? "tablet" : "phone");
        if (item != null) {
            url.appendQueryParameter("channel", item.getChannelName()).appendQueryParameter("title", item.getTitle());
        }
        return url.build().toString();
    }
}
