/*
 * Turns broadcast data for the user's selected channels into the rows of a TV overview list and
 * publishes each result through a LiveData state. There are two load paths. Paged loading fetches
 * ten channels at a time and appends rows as they arrive. The full-schedule path fetches every
 * channel, sorts the rows and publishes once. Both paths share the items buffer, pageIndex and one
 * Disposable, which is disposed before each new request so only the latest stream writes state.
 * Every published list goes through ad insertion and gets tail items, and tracking calls attach
 * the selected date and a time slot.
 */
package de.bririlix.ui.tvoverview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.bririlix.ads.AdPosition
import de.bririlix.data.DataManager
import de.bririlix.lib.data.EPGBroadcast
import de.bririlix.lib.tracking.MixpanelTracker
import de.bririlix.lib.tracking.TrackingInfo
import de.bririlix.repository.BroadcastRepository
import de.bririlix.util.DateUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.ArrayList
import java.util.Calendar

class TVOverviewViewModel(private val repository: BroadcastRepository,
                          private val dataManager: DataManager,
                          private val mixpanel: MixpanelTracker) : ViewModel() {

    val state = MutableLiveData<TVOverviewState>()

    private var pageIndex = 0
    private val lastPageIndex get() = channelChunks.size - 1
    private var selectedDate: Calendar? = null
    private var disposable: Disposable? = null
    private val selectedChannelIds = dataManager.selectedChannelIds
    /**
     * Computed once at construction. For example, 25 channels give chunks of 10, 10 and 5, so
     * lastPageIndex is 2. With no channels, lastPageIndex is -1.
     */
    private val channelChunks = selectedChannelIds.chunked(10)
    private val items = ArrayList<TVOverviewItem>()

    fun updateDate(selectedDate: Calendar? = null, trackChange: Boolean = false, resetScroll: Boolean = false) {

        // Clearing the buffer and rewinding to the first page keeps rows from the previous date
        // from mixing with the new ones.
        items.clear()
        pageIndex = 0

        // Compared before the field is overwritten, so tracking only fires when the date really
        // changes. Null to null counts as unchanged.
        val didDateChange = this.selectedDate != selectedDate
        this.selectedDate = selectedDate

        if (resetScroll)
            loadFullSchedule()
        else
            loadPage()

        if (didDateChange) {
            trackScreenView()
            if (trackChange) trackTimeSelectionChanged()
        }
    }

    /**
     * Reloads the content for the currently selected date.
     */
    fun refresh(resetScroll: Boolean) {
        items.clear()
        pageIndex = 0

        if (resetScroll)
            loadFullSchedule()
        else
            loadPage()
    }

    private fun loadPage() {

        // Disposing the previous stream stops rows from an older page or date from being appended
        // after a reset.
        disposable?.dispose()

        // Each emission is one channel's row, and state is rebuilt after every row so the list
        // grows as data arrives. On error, whatever was collected so far is published. getOrElse
        // yields an empty channel list when no chunk exists.
        disposable = repository
                .getBroadcasts(selectedDate, channelChunks.getOrElse(pageIndex) { emptyList() })
                .map(this::convertEPGBroadcastToTVOverviewItem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    items.add(it)

                    state.value = buildState(items, false)

                }, onError = {
                    Timber.e(it)

                    state.value = buildState(items, false)
                })
    }

    private fun loadFullSchedule() {

        state.value = TVOverviewLoadingState

        disposable?.dispose()

        // toSortedList collects every row before emitting one sorted list. On error the list shows
        // a single NoBroadcastsItem.
        disposable = repository
                .getBroadcasts(selectedDate, selectedChannelIds)
                .map(this::convertEPGBroadcastToTVOverviewItem)
                .toSortedList(BroadcastComparator())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = {
                    state.value = buildState(it, true)

                }, onError = {
                    Timber.e(it)

                    state.value = TVOverviewContentState(false, true, listOf(NoBroadcastsItem))
                })
    }

    fun loadNextPage() {
        // With three chunks, calls at index 0 and 1 advance, and a call at index 2 does nothing.
        if (pageIndex < lastPageIndex) {
            pageIndex++
            loadPage()
        }
    }

    private fun buildState(list: List<TVOverviewItem>, allLoaded: Boolean): TVOverviewContentState {

        // For 25 channels on page 1 with 20 rows, 20 % 10 == 0 adds LoadingMoreItem. On page 2
        // with 25 rows, 25 % 10 matches 5 % 10, which adds FooterItem and ListEndItem. With 23
        // rows the tail is empty.
        val tailItems = when {
            // if all items were loaded, we add an end item
            allLoaded -> listOf(ListEndItem)

            // if more chunks follow, we show a progress indicator
            pageIndex < lastPageIndex && list.size % 10 == 0 -> listOf(LoadingMoreItem)

            // if the last chunk was loaded, we add the footer items as well
            pageIndex == lastPageIndex && list.size % 10 == channelChunks[pageIndex].size % 10 ->
                listOfNotNull(if (allLoaded) null else FooterItem, ListEndItem)

            else -> emptyList()
        }

        // Scans only the broadcast cells inside channel rows and compares each start time's year
        // as a string.
        val containsYear2015 = list
                .asSequence()
                .filterIsInstance<ChannelRowItem>()
                .flatMap { it.cells.asSequence() }
                .filterIsInstance<ChannelCell.Broadcast>()
                .any { DateUtils.year(it.timeStartInMillis) == "2015" }

        // The second flag is true only on the first page. Ads are inserted before the tail is
        // appended, so tail items stay last.
        return TVOverviewContentState(containsYear2015, pageIndex == 0, insertAds(list) + tailItems)
    }

    fun trackScreenView() {
        mixpanel.trackScreen(MixpanelTracker.Screen.TV_OVERVIEW, createTrackingInfo())
    }

    fun trackOrderByTime(orderByTime: Boolean) {
        val tracking = createTrackingInfo().apply {
            orderType = if (orderByTime) TrackingInfo.OrderType.TIME else TrackingInfo.OrderType.CHANNELS
        }

        mixpanel.trackEvent(MixpanelTracker.Event.BUTTONCLICK_TV_PROGRAM_ORDER_BY_TIME, MixpanelTracker.Screen.TV_OVERVIEW, tracking)
    }

    fun trackChannelMore(channelItem: ChannelCell.ChannelMore) {
        val tracking = createTrackingInfo().apply {
            channel = channelItem.channelName
        }

        mixpanel.trackEvent(MixpanelTracker.Event.BUTTONCLICK_CHANNEL_MORE, MixpanelTracker.Screen.TV_OVERVIEW, tracking)
    }

    fun trackEvent(eventName: MixpanelTracker.Event) {
        val tracking = createTrackingInfo()

        mixpanel.trackEvent(eventName, MixpanelTracker.Screen.TV_OVERVIEW, tracking)
    }

    private fun trackTimeSelectionChanged() {
        val tracking = createTrackingInfo()

        mixpanel.trackEvent(MixpanelTracker.Event.TIME_SELECTION_CHANGED, MixpanelTracker.Screen.TV_OVERVIEW, tracking)
    }

    private fun createTrackingInfo(): TrackingInfo {

        // Only exactly 22:00 maps to NIGHT and only exactly 20:15 maps to PRIMETIME. Any other
        // time leaves the slot null.
        val positioning = when {
            selectedDate == null -> TrackingInfo.TimeSlot.NOW
            selectedDate!!.get(Calendar.HOUR_OF_DAY) == 22 && selectedDate!!.get(Calendar.MINUTE) == 0 -> TrackingInfo.TimeSlot.NIGHT
            selectedDate!!.get(Calendar.HOUR_OF_DAY) == 20 && selectedDate!!.get(Calendar.MINUTE) == 15 -> TrackingInfo.TimeSlot.PRIMETIME
            else -> null
        }

        return TrackingInfo(

                date = TrackingInfo.TrackingDate(selectedDate ?: Calendar.getInstance()),
                timeline = positioning
        )
    }

    override fun onCleared() {
        // Disposing here stops callbacks from writing state after the ViewModel is cleared.
        disposable?.dispose()
        super.onCleared()
    }

    private fun convertEPGBroadcastToTVOverviewItem(pair: Pair<String, EPGBroadcast>): TVOverviewItem {
        val (channelId, epgBroadcast) = pair

        // A channel without broadcasts becomes a NoBroadcastsItem instead of a row.
        if (epgBroadcast.broadcasts.isNullOrEmpty())
            return NoBroadcastsItem

        val broadcastItems = ArrayList<ChannelCell>()
        val channel = dataManager.getChannelById(channelId)

        // create broadcast items
        epgBroadcast.broadcasts?.forEach {
            broadcastItems.add(ChannelCell.Broadcast(it, channelId, channel?.name, channel?.bestImage, channel?.color))
        }

        // add channel item
        broadcastItems.add(ChannelCell.ChannelMore(channelId, channel?.name, channel?.bestImage))

        // An id missing from the selected list falls back to position 0.
        val channelPosition = selectedChannelIds.indexOf(channelId).let { if (it != -1) it else 0 }

        return ChannelRowItem(broadcastItems, channelPosition)
    }

    private fun insertAds(original: List<TVOverviewItem>): List<TVOverviewItem> {

        val items = original.toMutableList()

        // don't show ads to premium users
        if (dataManager.isPremium) {
            return items
        }
        // first ad after the second item, then one every 8 items starting at index 10

        var slotID = 2
        // The first ad needs at least two items before it.
        if (original.size >= 2) items.add(2, AdItem(1, AdPosition.ONE))
        var insertIndex = 10
        // Indices count ads that were already inserted. For 20 items: after the first ad there are
        // 21, the slot-2 ad goes at 10 (22 items), the extra ad goes at 18 (23 items), and 26 then
        // ends the loop.
        while (insertIndex < items.size) {
            when (slotID) {
                // Slots from 4 upward use AdItem(slotID - 1), so slot 4 becomes AdItem(3).
                2 -> items.add(insertIndex, AdItem(slotID, AdPosition.TWO))
                3 -> items.add(insertIndex, ExtraAdItem())
                else -> items.add(insertIndex, AdItem(slotID - 1))
            }
            insertIndex += 8
            slotID++
        }

        return items
    }

    companion object
}
