/*
 * Feeds tracking intents to RecoEventService the way enqueued work runs and checks what stays in
 * the local event store and what reaches the Backend server. New events are stored until five are
 * held, then sent in order and removed. A remained-events intent sends what is stored and drops
 * stale entries, and a clear intent empties the store. Sending needs an active network, so events
 * stay stored while offline.
 */
package de.bririlix.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import de.bririlix.App;
import de.bririlix.Backend;
import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.store.EventStore;
import de.bririlix.util.PrefsManager;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RecoEventServiceTest {

    @Rule
    public Backend backend = new Backend();

    private Application app;
    private BroadcastDao dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = ((App) app).getBroadcastDao();
    }

    /** Runs the intents as the system runs enqueued work: create, each intent, destroy. */
    private void enqueue(Intent... intents) {
        // A fresh service is created on each call, so only what the store holds carries over
        // between calls.
        ServiceController<RecoEventService> controller = Robolectric.buildService(RecoEventService.class).create();
        for (Intent intent : intents) {
            controller.get().onHandleWork(intent);
        }
        controller.destroy();
    }

    /**
     * Builds a new-event intent with every field set; the timestamp is in seconds and the origin
     * is always RECOMMENDATION.
     */
    private static Intent event(String assetId, String location, String action, long seconds) {
        return new Intent("de.bririlix.TRACK_NEW_EVENT").putExtra("extra_event_asset_id", assetId)
                .putExtra("extra_event_location", location).putExtra("extra_event_action", action)
                .putExtra("extra_event_timestamp_in_sec", seconds).putExtra("extra_event_origin", "RECOMMENDATION");
    }

    private static Intent event(String assetId) {
        return event(assetId, "DETAILS", "VIEW", System.currentTimeMillis() / 1000);
    }

    private JsonArray received() throws Exception {
        // Asks the server which events it received for this device, keyed by the device hash from
        // PrefsManager.
        URL url = new URL(backend.server.getBaseUrl() + "events/" + new PrefsManager(app).getDeviceHash());
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    @Test
    public void newEventsAreSentOnceTheThresholdIsReached() throws Exception {
        // Four events stay below the threshold: all are stored and none are sent.
        enqueue(event("a1"), event("a2"), event("a3"), event("a4"));
        assertEquals(4, EventStore.loadTrackedEvents(dao).size());
        assertEquals(0, received().size());

        // The fifth reaches it: all five go out in arrival order with their origin, and the store
        // is emptied.
        enqueue(event("a5"));
        assertEquals(0, EventStore.loadTrackedEvents(dao).size());
        JsonArray sent = received();
        assertEquals(5, sent.size());
        assertEquals("a1", sent.get(0).getAsJsonObject().get("assetId").getAsString());
        assertEquals("RECOMMENDATION", sent.get(0).getAsJsonObject().get("origin").getAsString());

        // Counting starts again from zero, so a sixth event is only stored.
        enqueue(event("a6"));
        assertEquals(1, EventStore.loadTrackedEvents(dao).size());
    }

    @Test
    public void incompleteEventsAreNotStored() {
        long now = System.currentTimeMillis() / 1000;
        // A missing asset id, an empty location, a missing action and an intent with no action are
        // each left out of the store.
        enqueue(event(null, "DETAILS", "VIEW", now), event("a1", "", "VIEW", now), event("a1", "DETAILS", null, now),
                new Intent());
        assertEquals(0, EventStore.loadTrackedEvents(dao).size());
    }

    @Test
    public void remainedEventsAreSentAndStaleOnesDropped() throws Exception {
        // Timestamp 0 makes this event stale. The remained-events request sends the two fresh ones
        // in order and empties the store, including the stale one.
        enqueue(event("fresh1"), event("stale", "EPG", "FAVORITE", 0), event("fresh2"));
        enqueue(new Intent("de.bririlix.TRACK_REMAINED_EVENTS"));

        assertEquals(0, EventStore.loadTrackedEvents(dao).size());
        JsonArray sent = received();
        assertEquals(2, sent.size());
        assertEquals("fresh2", sent.get(1).getAsJsonObject().get("assetId").getAsString());
    }

    @Test
    public void clearEmptiesTheStore() {
        enqueue(event("a1"), event("a2"), new Intent("de.bririlix.CLEAR_DB"));
        assertEquals(0, EventStore.loadTrackedEvents(dao).size());
    }

    @Test
    public void offlineEventsStayStored() throws Exception {
        // With no active network, nothing is sent even with five events and a remained request,
        // and all five stay stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        enqueue(event("a1"), event("a2"), event("a3"), event("a4"), event("a5"),
                new Intent("de.bririlix.TRACK_REMAINED_EVENTS"));
        assertEquals(5, EventStore.loadTrackedEvents(dao).size());
        assertEquals(0, received().size());
    }
}
