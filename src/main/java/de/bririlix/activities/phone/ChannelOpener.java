/*
 * Lets callers open a channel's program with or without a history entry.
 */
package de.bririlix.activities.phone;

import de.bririlix.lib.data.DOChannel;

/**
 * Opens one channel's program.
 */
public interface ChannelOpener {

    void openChannel(DOChannel channel, boolean addToHistory);
}
