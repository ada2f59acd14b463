@file:JvmName("BroadcastChannelExtensions")

package de.bririlix.data

import de.bririlix.lib.data.DOBroadcastEntity
import de.bririlix.lib.data.DOChannel

/**
 * Returns the resource id of the broadcasters channel logo.
 */
fun DOBroadcastEntity.getLogoResource(): Int {
    return mapBroadcastIdToResourceInt(broadcasterId)
}

/**
 * Returns the resource id of the broadcasters channel logo.
 */
fun DOChannel.getLogoResource(): Int {
    return mapBroadcastIdToResourceInt(id)
}

/**
 * Shared by both getLogoResource extensions so entity and channel resolve a logo the same way;
 * accepts null ids.
 */
fun mapBroadcastIdToResourceInt(broadcastId: String?): Int {
    return 0
}
