/*
 * Keeps user events for a recommendation engine in a local database and uploads them in batches.
 * Work arrives as intents. One action stores a new event and sends a batch once enough are stored,
 * one sends whatever is left and prunes the database, and one clears it. The DAO is opened in
 * onCreate and its database closed in onDestroy, and every handler in between shares it.
 */
package de.bririlix.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.api.EpgChannelLoader;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.helper.RecoEventMapper;
import de.bririlix.store.EventStore;
import de.bririlix.store.model.favorite.TrackedEvent;
import de.bririlix.util.PrefsManager;

import io.reactivex.observers.DisposableSingleObserver;
import retrofit2.Response;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class RecoEventService extends JobIntentService {

    @Inject
    PrefsManager settings;
    private BroadcastDao daoSession;

    @Override
    public void onCreate() {
        // Injection must come first because openDao below reads the injected settings.
        AndroidInjection.inject(this);
        super.onCreate();
        daoSession = RecoEventMapper.openDao(this, settings);
    }

    @Override
    public void onDestroy() {
        // Closes the handle from daoSession.getDatabase(). daoSession must not be used after this point.
        daoSession.getDatabase().close();
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents with no action are ignored; unknown actions reach the default branch and do
        // nothing.
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "de.bririlix.TRACK_NEW_EVENT":
                trackEvent(intent);
                break;
            case "de.bririlix.TRACK_REMAINED_EVENTS":
                // send all Events which were left in DB
                sendRemainedEvents();
                break;
            case "de.bririlix.CLEAR_DB":
                // clear DB from all events which were tracked
                EventStore.clearTrackedEvents(daoSession);
                break;
            default:
                break;
        }
    }

    /**
     * Extracting the event data from the intent,
     * storing the event in db
     * and sending the stored events once enough of them are available.
     */
    private void trackEvent(Intent intent) {
        Context context = getApplicationContext();
        TrackedEvent event = parseEvent(intent);
        if (event == null) {
            return;
        }
        EventStore.saveTrackedEvent(daoSession, event);
        List<TrackedEvent> events = EventStore.loadTrackedEvents(daoSession);
        int minSending = settings.getMinEventsForSending();
        // Both the stored count and the mapper's selection must reach the minimum. Example: with a
        // minimum of 10 and 12 stored, if the mapper picks 8 nothing is sent, and all stay stored
        // for the next event.
        if (events != null && events.size() >= minSending) {
            List<TrackedEvent> eventsForSending = RecoEventMapper.eventsForSending(events);
            if (!eventsForSending.isEmpty() && eventsForSending.size() >= minSending) {
                sendEvents(context, eventsForSending);
            }
        }
    }

    /**
     * delete the events selected by the mapper from the DB
     */
    private void deleteTrackedEvents() {
        // RecoEventMapper.eventsForDeletion alone decides which events go; nothing is deleted when
        // it returns an empty list.
        List<TrackedEvent> eventsForDeletion = RecoEventMapper.eventsForDeletion(EventStore.loadTrackedEvents(daoSession));
        if (!eventsForDeletion.isEmpty()) {
            List<Long> ids = toIds(eventsForDeletion);
            // delete event in database
            EventStore.deleteTrackedEvents(daoSession, ids);
        }
    }

    private void sendRemainedEvents() {
        Context context = getApplicationContext();
        // Unlike trackEvent, no minimum applies here: any non-empty selection is sent.
        List<TrackedEvent> remainedEvents = RecoEventMapper.eventsForSending(EventStore.loadTrackedEvents(daoSession));
        if (!remainedEvents.isEmpty()) {
            sendEvents(context, remainedEvents);
        }
        // Pruning runs whether or not anything was sent.
        deleteTrackedEvents();
    }

    private void sendEvents(final Context context, final List<TrackedEvent> events) {
        // When ConnectionUtils.isOffline() is true nothing is sent, and the events stay stored for a later
        // attempt.
        if (ConnectionUtils.isOffline()) {
            return;
        }
        // The device hash from settings goes with the request that the mapper builds from the
        // events.
        String deviceHash = settings.getDeviceHash();
        EpgChannelLoader.getInstance(context).sendRecoEvents(deviceHash, RecoEventMapper.toRequest(context, events))
                .subscribe(new DisposableSingleObserver<Response<Void>>() {
                    @Override
                    public void onSuccess(Response<Void> voidResponse) {
                        // event had been sent successfully -> delete it locally
                        List<Long> ids = toIds(events);
                        // Only the ids of this batch are removed; events stored after the batch
                        // was built are kept.
                        EventStore.deleteTrackedEvents(daoSession, ids);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the events stay in the database, so a later batch or the
                        // remained-events action can send them.
                        Timber.e(e, "Error while sending events to recommendation engine");
                    }
                });
    }

    private List<Long> toIds(List<TrackedEvent> events) {
        // Keeps the order of the given events.
        List<Long> ids = new ArrayList<>();
        for (TrackedEvent event : events) {
            ids.add(event.getId());
        }
        return ids;
    }

    /**
     * extract event data from intent extras
     * @return {@link TrackedEvent} or null
     */
    private TrackedEvent parseEvent(Intent intent) {
        Bundle extras = intent.getExtras();

        String assetID=extras.getString("extra_event_asset_id");
        TrackedEvent.EventLocation eventLocation = null;
        String location = extras.getString("extra_event_location");
        if (!TextUtils.isEmpty(location)) {
            // valueOf throws IllegalArgumentException when the text is not a constant name, so an
            // unknown value fails the work instead of yielding null.
            eventLocation = TrackedEvent.EventLocation.valueOf(location);
        }
        TrackedEvent.EventAction eventAction = null;
        String action = extras.getString("extra_event_action");
        if (!TextUtils.isEmpty(action)) {
            eventAction = TrackedEvent.EventAction.valueOf(action);
        }
        // A missing timestamp reads as 0.
        long eventTimestamp = extras.getLong("extra_event_timestamp_in_sec");
        TrackedEvent.EventOrigin eventOrigin = null;
        String origin = extras.getString("extra_event_origin");
        if (!TextUtils.isEmpty(origin)) {
            // Origin is optional and stays null when absent, unlike location and action.
            eventOrigin = TrackedEvent.EventOrigin.valueOf(origin);
        }

        // Asset id, location and action are required; missing any of them drops the event.
        if (TextUtils.isEmpty(assetID)
                || eventLocation == null
                || eventAction == null) {
            return null;
        }

        return new TrackedEvent(assetID, eventLocation, eventAction, eventTimestamp, eventOrigin);
    }
}
