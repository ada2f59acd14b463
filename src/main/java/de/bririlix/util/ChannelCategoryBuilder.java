/*
 * Turns a flat channel list into rows for channel screens: DOChannelCategory headers mixed with
 * the DOChannel entries, both used as ListItems. buildCategories groups channels by their category
 * string, and group builds on it, keeping only its headers. buildWithMyChannels instead puts one
 * fixed header over the user's selection, and channelIds picks the ids of one category. Nothing is
 * kept between calls.
 */
package de.bririlix.util;

import android.content.Context;

import de.bririlix.R;
import de.bririlix.core.list.ListItem;
import de.bririlix.data.DOChannelCategory;
import de.bririlix.lib.data.DOChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the channel lists with category headers.
 */
public final class ChannelCategoryBuilder {

    private ChannelCategoryBuilder() {
    }

    /**
     * The "my channels" header followed by the selected channels, in the order of the selection.
     */
    public static List<ListItem> buildWithMyChannels(Context context, List<DOChannel> channels,
                                                     List<String> selectedIds) {
        List<ListItem> items = new ArrayList<>();
        items.add(new DOChannelCategory(context.getString(R.string.my_channels)));
        // The outer loop over the selection sets the order. An id with no matching channel adds
        // nothing, an id listed twice adds its channel twice, and every channel sharing an id is
        // added. The cost is selection size times channel count.
        for (String id : selectedIds) {
            for (DOChannel channel : channels) {
                if (id.equals(channel.getId())) {
                    items.add(channel);
                }
            }
        }
        return items;
    }

    /**
     * The categories of the channels, in the order they first appear.
     */
    public static List<DOChannelCategory> group(List<DOChannel> channels) {
        List<DOChannelCategory> categories = new ArrayList<>();
        // Reusing the grouping keeps the header order identical to buildCategories; the channel
        // rows are dropped.
        for (ListItem item : buildCategories(channels)) {
            if (item instanceof DOChannelCategory) {
                categories.add((DOChannelCategory) item);
            }
        }
        return categories;
    }

    /**
     * The channels of the category with the headline.
     */
    public static List<String> channelIds(List<DOChannel> channels, String category) {
        List<String> ids = new ArrayList<>();
        for (DOChannel channel : channels) {
            // Because equals is called on the argument, a channel with a null category never
            // matches, and a null argument throws a NullPointerException.
            if (category.equals(channel.getCategory())) {
                ids.add(channel.getId());
            }
        }
        return ids;
    }

    /**
     * Each category's header followed by its channels; the categories in the order they first
     * appear.
     */
    public static List<ListItem> buildCategories(List<DOChannel> channels) {
        // LinkedHashMap keeps keys in insertion order, which gives the first-appearance order, and
        // a null category becomes one group with a null header. Example: channels A(news),
        // B(sport), C(news) give the rows news, A, C, sport, B.
        Map<String, List<DOChannel>> byCategory = new LinkedHashMap<>();
        for (DOChannel channel : channels) {
            List<DOChannel> category = byCategory.get(channel.getCategory());
            if (category == null) {
                category = new ArrayList<>();
                byCategory.put(channel.getCategory(), category);
            }
            category.add(channel);
        }
        List<ListItem> items = new ArrayList<>();
        for (Map.Entry<String, List<DOChannel>> category : byCategory.entrySet()) {
            items.add(new DOChannelCategory(category.getKey()));
            items.addAll(category.getValue());
        }
        return items;
    }
}
