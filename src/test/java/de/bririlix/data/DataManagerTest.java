/*
 * Runs the DataManager singleton against the Backend rule's server through Retrofit observables
 * and checks what it builds from the channel list: the selected channels, lettered and categorized
 * lists, premium-dependent channels and date ranges, EPG grids, and a TV overview merged with
 * saved favorites. Most tests call loadChannels first and then read the selection, because the
 * later queries work on the loaded list and the stored selection. Results arrive as Rx streams,
 * which Backend.await turns into TestObservers the test reads synchronously. Saving the channel
 * selection is the one step that reports through the event bus and needs the main looper driven.
 */
package de.bririlix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import de.bririlix.App;
import de.bririlix.Backend;
import de.bririlix.bus.BusProvider;
import de.bririlix.core.account.UserSession;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.core.list.ListItem;
import de.bririlix.core.remote.request.ChannelListRequest;
import de.bririlix.events.LoginStateEvent;
import de.bririlix.events.MyChannelsSavedEvent;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOChannel;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.sql.ChannelSelectionDb;
import de.bririlix.store.EventStore;
import de.bririlix.store.model.favorite.FavoriteEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.TestObserver;
import retrofit2.Response;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * The rule supplies the server and the base URL each test loads from.
     */
    @Rule
    public Backend backend = new Backend();

    private Application app;
    private DataManager dataManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dataManager = DataManager.getInstance(app);
    }

    private Response<List<DOChannel>> loadChannels() throws InterruptedException {
        // Backend.await waits for the stream and hands back its observer; an HTTP error status
        // arrives as a value, not as a stream error, so only transport failures trip
        // assertNoErrors.
        TestObserver<Response<List<DOChannel>>> observer = Backend.await(
                dataManager.getChannelListObservable(new ChannelListRequest(App.getAppComponent().retrofit())));
        observer.assertNoErrors();
        // The single response the stream emitted.
        return observer.values().get(0);
    }

    private static List<String> headLines(List<? extends ListItem> items) {
        List<String> lines = new ArrayList<>();
        for (ListItem item : items) {
            lines.add(item.getHeadLine());
        }
        return lines;
    }

    private static Calendar day(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so minutes, seconds and milliseconds are 0 and only
        // the given hour remains.
        calendar.clear();
        // Months are given 1-based and shifted for Calendar, so month 12 becomes index 11.
        calendar.set(year, month - 1, day, hour, 0);
        return calendar;
    }

    @Test
    public void channelListLoadDropsWhatIsGoneAndRebuildsTheLists() throws Exception {
        // Reads the selection once before a stray id "gone" is stored at position 5; after the
        // load the selection holds only the five known ids.
        dataManager.getSelectedChannelIds();
        ChannelSelectionDb.getInstance(app).insertChannel("gone", 5);

        assertTrue(loadChannels().isSuccessful());

        // Twelve channels come from the server's list.
        assertEquals(12, dataManager.getChannelList().size());
        assertEquals(Arrays.asList("ard", "zdf", "rtl", "sat1", "pro7"), dataManager.getSelectedChannelIds());
        // Each letter header precedes its channels in alphabetical order, and "#" collects names
        // that start with a digit.
        assertEquals(Arrays.asList("#", "3sat", "A", "ARD", "Arte", "B", "BR", "P", "ProSieben", "R", "RTL", "S",
                "SAT.1", "V", "VOX", "W", "WDR", "Z", "ZDF"), headLines(dataManager.getChannelsWithAlphabet()));
        // The selected channels form a leading "Meine Sender" section, and every channel appears
        // again under its category.
        assertEquals(Arrays.asList("Meine Sender", "ARD", "ZDF", "RTL", "SAT.1", "ProSieben", "Hauptsender", "ARD",
                "ZDF", "RTL", "SAT.1", "ProSieben", "VOX", "Kultur", "3sat", "Arte", "Regional", "BR", "WDR"),
                headLines(dataManager.getChannelsWithCategories()));
    }

    @Test
    public void failedChannelListReachesTheCaller() throws Exception {
        // Points requests at a path the server does not serve, which yields 404.
        Backend.setBaseUrl(backend.server.getBaseUrl() + "missing/");
        Response<List<DOChannel>> response = loadChannels();
        assertFalse(response.isSuccessful());
        assertEquals(404, response.code());
        // A failed response leaves no channel list behind.
        assertNull(dataManager.getChannelList());

        // With the server stopped, the stream emits no response and fails with an IOException.
        backend.server.stop();
        Backend.await(dataManager.getChannelListObservable(new ChannelListRequest(App.getAppComponent().retrofit())))
                .assertNoValues().assertError(java.io.IOException.class);
    }

    @Test
    public void premiumOpensEpgPlusChannelsAndTwoWeeks() throws Exception {
        // Starts non-premium, so the premium-only channel is missing from the loaded list.
        dataManager.setPremium(false);
        loadChannels();
        dataManager.getSelectedChannelIds();
        // Seven selectable days without premium.
        assertEquals(7, dataManager.getTVSDateSelectData(false).size());
        assertNull(dataManager.getChannelById("skyone"));

        dataManager.setPremium(true);
        // Premium widens the date choice to 14 days and exposes the premium channel without
        // reloading the list.
        assertEquals(14, dataManager.getTVSDateSelectData(true).size());
        assertEquals("Sky One", dataManager.getChannelById("skyone").getName());
        assertTrue(headLines(dataManager.getChannelsWithAlphabet()).contains("Sky Cinema"));

        dataManager.setPremium(false);
        assertEquals(7, dataManager.getTVSDateSelectData(false).size());
        assertFalse(headLines(dataManager.getChannelsWithAlphabet()).contains("Sky Cinema"));
        // Once premium is off again, a grid request for the premium channel yields an empty list.
        assertTrue(dataManager.getEPGChannelGridsRx(new ArrayList<>(Arrays.asList("skyone")),
                day(2026, 12, 14, 12), false).blockingGet().isEmpty());
    }

    @Test
    public void epgGridsOfTheSelectedChannelsInTheirOrder() throws Exception {
        loadChannels();
        // The unknown id and the empty id are dropped; the two known ids come back in request
        // order, not channel-list order.
        List<String> ids = new ArrayList<>(Arrays.asList("zdf", "nosuch", "", "ard"));
        List<DOEPGChannel> grids = Backend.await(dataManager.getEPGChannelGridsRx(ids, day(2026, 12, 13, 0), true))
                .values().get(0);

        assertEquals(2, grids.size());
        assertEquals("zdf", grids.get(0).getId());
        assertEquals("ard", grids.get(1).getId());
        // The second grid belongs to the last requested id.
        List<DOBroadcastEntity> sunday = grids.get(1).getBroadcastList();
        assertEquals("Tatort", sunday.get(3).getTitle());
        assertEquals("ARD", sunday.get(3).getChannelName());
        // The fourth broadcast starts at hour 20 of the requested day plus 15 minutes, in epoch
        // ms.
        assertEquals(day(2026, 12, 13, 20).getTimeInMillis() + 15 * 60_000, sunday.get(3).getTimestart());
    }

    @Test
    public void tvOverviewFromFiveSortedByStartThenChannel() throws Exception {
        loadChannels();
        dataManager.getSelectedChannelIds();
        // A saved favorite for one broadcast; the overview marks that entry with the favorite's
        // type.
        EventStore.saveFavorite(((App) app).getBroadcastDao(), new FavoriteEntity("zdf-2026-12-14-0", "zdf",
                "Morgenmagazin", "ZDF", 0, 0, EFavoriteType.FAVORITE_NO_REMINDER));

        // Although asked at hour 15, the overview covers the day from hour 5 on.
        List<DOBroadcastEntity> overview = Backend.await(dataManager.getTvOverviewSortedRx(day(2026, 12, 14, 15),
                null, ((App) app).getBroadcastDao())).values().get(0);

        // Lower bound: every entry must end after hour 5 of the day.
        long five = day(2026, 12, 14, 5).getTimeInMillis();
        assertEquals("ard", overview.get(0).getBroadcasterId());
        assertEquals("zdf", overview.get(1).getBroadcasterId());
        // The second entry starts at 5:30, that is hour 5 plus 30 minutes.
        assertEquals(five + 30 * 60_000, overview.get(1).getTimestart());
        assertEquals(EFavoriteType.FAVORITE_NO_REMINDER, overview.get(1).getFavoriteType());
        // Entries without a saved favorite carry null as their type.
        assertNull(overview.get(0).getFavoriteType());
        // Start times never decrease along the list.
        for (int i = 1; i < overview.size(); i++) {
            assertTrue(overview.get(i - 1).getTimestart() <= overview.get(i).getTimestart());
            assertTrue(overview.get(i).getTimeend() > five);
        }
    }

    @Test
    public void myChannelsToggleSaveAndPositions() throws Exception {
        loadChannels();
        dataManager.getSelectedChannelIds();
        final List<MyChannelsSavedEvent> saved = new ArrayList<>();
        // Collects the event posted once the save completes.
        Object subscriber = new Object() {
            @Subscribe
            public void onSaved(MyChannelsSavedEvent event) {
                saved.add(event);
            }
        };
        BusProvider.getInstance().register(subscriber);

        List<DOChannel> channels = dataManager.getAvailableChannelsList();
        DOChannel arte = dataManager.getChannelById("arte");
        DOChannel br = dataManager.getChannelById("br");
        // Each call flips one channel's selection: one flip selects the first, and three flips of
        // the second leave it selected.
        dataManager.updateChannelSelectionStatus(arte);
        dataManager.updateChannelSelectionStatus(br);
        dataManager.updateChannelSelectionStatus(br);
        dataManager.updateChannelSelectionStatus(br);
        assertTrue(arte.isSelected() && br.isSelected());
        assertFalse(dataManager.isLastChannel());

        // The save completes off the calling thread and reports by posting an event.
        dataManager.saveMyChannels(channels);
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 s, draining the main looper each round so the posted event can reach
        // the subscriber.
        while (saved.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Unregistered so later posts on the shared bus no longer reach this list.
        BusProvider.getInstance().unregister(subscriber);

        assertEquals(1, saved.size());
        // The selection now holds just the two flipped channels.
        assertEquals(Arrays.asList("arte", "br"), dataManager.getSelectedChannelIds());
        Map<Integer, String> positions = dataManager.getSelectedChannelIdsWithPosition();
        // Positions are keyed by each channel's index in the list passed to saveMyChannels.
        assertEquals("arte", positions.get(channels.indexOf(arte)));
        assertEquals("br", positions.get(channels.indexOf(br)));
        // The leading section now lists the new selection.
        assertEquals(Arrays.asList("Meine Sender", "Arte", "BR"),
                headLines(dataManager.getChannelsWithCategories()).subList(0, 3));
    }

    @Test
    public void loginStateSetsLiveTvPremium() {
        // A session built with true as its second argument makes the manager premium once
        // LoginStateEvent is posted.
        ConnectionUtils.setSession(new UserSession("token", true));
        BusProvider.getInstance().post(new LoginStateEvent());
        // Checked right after the post, relying on the bus handling the event on the posting
        // thread.
        assertTrue(dataManager.isPremium());
        ConnectionUtils.setSession(null);
        // Without a session the same event clears premium.
        BusProvider.getInstance().post(new LoginStateEvent());
        assertFalse(dataManager.isPremium());
    }
}
