/*
 * Finds the previous and next items to zap to from a playing item within a list of live adapter
 * items. The item is located by broadcaster id for live TV or by asset id for recordings. Live TV
 * neighbours are the nearest entries on live TV channels allowed for the account's permissions;
 * recording neighbours are only the adjacent entries. The Maybe emits a pair of nullable previous
 * and next items.
 */
package de.bririlix.tasks.local

import android.content.Context

import de.bririlix.data.DataManager
import de.bririlix.data.live.EPGLiveItemLiveAdapterItem
import de.bririlix.data.live.LiveAdapterItem
import de.bririlix.data.live.RecordingLiveAdapterItem
import de.bririlix.lib.data.EPGPlayerMediaItem
import de.bririlix.lib.account.AccountProvider

import io.reactivex.Maybe

/**
 * Task for finding channels for zapping to.
 *
 * @param context Context used to get the DataManager.
 * @param item Item the zapping should be based around.
 * @param list List of all LiveAdapterItems to search in.
 * @param filterLiveTvPermissions When true only LiveTV channels are included. Otherwise only recordings
 * will be included.
 */
object FindZappingItems {
    @JvmStatic
    fun getZappingItemsObservable(
        context: Context, item: EPGPlayerMediaItem, list: List<LiveAdapterItem>, filterLiveTvPermissions: Boolean
    ): Maybe<Pair<EPGPlayerMediaItem?, EPGPlayerMediaItem?>> {
        // Evaluated when called, not on subscribe; without an account or permissions the Maybe
        // completes empty.
        val accountPermissions = AccountProvider.getAccount()?.getAccountPermissions() ?: return Maybe.empty()
        val dataManager = DataManager.getInstance(context)
        return Maybe.just(item).map { item ->
            list.indexOfFirst {
                if (filterLiveTvPermissions) {
                    (it as? EPGLiveItemLiveAdapterItem)?.epgLiveItem?.liveItem?.broadcasterId == item.broadcasterId
                } else {
                    (it as? RecordingLiveAdapterItem)?.asset?.assetId == (item.assetId)
                }
            }
        }.map { i ->
            var first: EPGPlayerMediaItem? = null
            var second: EPGPlayerMediaItem? = null

            // An unmatched item gives index -1 from indexOfFirst and so a pair of two nulls.
            if (i >= 0) {
                if (filterLiveTvPermissions) {
                    val channelsById = dataManager.channelsById
                    // Searches backwards from i, so first is the nearest allowed channel; a
                    // broadcaster missing from channelsById counts as not allowed.
                    first = list.subList(0, i).mapNotNull {
                        (it as? EPGLiveItemLiveAdapterItem)?.epgLiveItem?.liveItem
                    }.lastOrNull { epgLiveItem ->
                        channelsById[epgLiveItem.broadcasterId]?.let { channel ->
                            channel.isLiveTv && channel.isAllowedForAccountPermissions(accountPermissions)
                        } ?: false
                    }
                    // When i is the last index this sublist is empty and second stays null.
                    second = list.subList(i + 1, list.size).mapNotNull {
                        (it as? EPGLiveItemLiveAdapterItem)?.epgLiveItem?.liveItem
                    }.firstOrNull { epgLiveItem ->
                        channelsById[epgLiveItem.broadcasterId]?.let { channel ->
                            channel.isLiveTv && channel.isAllowedForAccountPermissions(accountPermissions)
                        } ?: false
                    }
                } else {
                    // If the adjacent entry is not a recording, that side is null even when a
                    // farther recording exists; getOrNull covers both list ends.
                    first = (list.getOrNull(i - 1) as? RecordingLiveAdapterItem)?.asset
                    second = (list.getOrNull(i + 1) as? RecordingLiveAdapterItem)?.asset
                }
            }
            Pair(first, second)
        }
    }
}
