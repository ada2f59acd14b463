/*
 * Splits stored tracked events by age into those to send and those to delete, and builds the
 * request that sends them tagged as coming from a tablet or a phone.
 */
package de.bririlix.helper;

import android.content.Context;

import de.bririlix.R;
import de.bririlix.api.RecoEventsRequest;
import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.store.model.favorite.TrackedEvent;
import de.bririlix.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the recommendation-event service works with: its own database handle, which stored events
 * go out (those of the last days) and which are dropped (older ones), and the request that sends
 * them.
 */
public final class RecoEventMapper {

    /**
     * Seven days in seconds, 604800.
     */
    private static final long MAX_AGE_SECONDS = TimeUnit.DAYS.toSeconds(7);

    private RecoEventMapper() {
    }

    /**
     * A handle of the app's database for the service alone; the service closes it.
     */
    public static BroadcastDao openDao(Context context, PrefsManager settings) {
        return new BroadcastDao(context);
    }

    public static List<TrackedEvent> eventsForSending(List<TrackedEvent> events) {
        return select(events, true);
    }

    public static List<TrackedEvent> eventsForDeletion(List<TrackedEvent> events) {
        return select(events, false);
    }

    private static List<TrackedEvent> select(List<TrackedEvent> events, boolean recent) {
        // Timestamps are compared in seconds: with now at 1,000,000 s, oldest is 395,200, so an
        // event at 395,200 is sent and one at 395,199 deleted; every event lands in exactly one of
        // the two lists.
        long oldest = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - MAX_AGE_SECONDS;
        List<TrackedEvent> selected = new ArrayList<>();
        // A null list gives an empty result.
        if (events != null) {
            for (TrackedEvent event : events) {
                if ((event.getTimestamp() >= oldest) == recent) {
                    selected.add(event);
                }
            }
        }
        return selected;
    }

    public static RecoEventsRequest toRequest(Context context, List<TrackedEvent> events) {
        // The device kind comes from the isTablet resource.
        return new RecoEventsRequest(context.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "phone", events);
    }
}
