/*
 * Adds a broadcast's fields to the ListItem contract, so broadcast rows can sit in the same lists
 * as other rows.
 */
package de.bririlix.common.list;

import de.bririlix.core.list.ListItem;

/**
 * List row of one broadcast.
 */
public interface BroadcastItem extends ListItem {

    String getChannelId();

    String getGenreFine();

    String getSartId();

    int getThumbIdNumeric();

    boolean isTipOfTheDay();
}
