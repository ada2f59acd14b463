/*
 * RxJava function that, for each favorite, works out its EPG day, loads that day's EPG for its
 * channel, and searches the broadcasts for the same asset id. The load uses blockingGet, so it
 * holds the calling thread until the answer arrives and belongs on a background scheduler.
 */
package de.bririlix.mapper;

import android.content.Context;

import de.bririlix.api.EpgChannelLoader;
import de.bririlix.api.mapper.EpgResponseMapper;
import de.bririlix.core.time.DateComparator;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.store.model.favorite.FavoriteEntity;
import de.bririlix.util.CalendarUtils;
import de.bririlix.util.PrefsManager;

import java.util.Calendar;

import io.reactivex.functions.Function;
import retrofit2.Response;

/**
 * Completes a favorite with its broadcast as the back end has it now: title, channel and times.
 * A broadcast the back end no longer has keeps what the favorite knew.
 */
public class FavoriteLoader implements Function<FavoriteEntity, FavoriteEntity> {

    private final Context context;

    public FavoriteLoader(Context context) {
        this.context = context;
    }

    @Override
    public FavoriteEntity apply(FavoriteEntity favorite) {
        // now() only supplies a Calendar; its time is replaced at once by the favorite's start.
        Calendar day = CalendarUtils.now();
        day.setTimeInMillis(favorite.getTimeStart());
        // When DateComparator.isBeforeDayChange holds for the start, the EPG of the day before is
        // loaded instead.
        if (DateComparator.isBeforeDayChange(day)) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        Response<DOEPGChannel> response = new EpgResponseMapper().apply(EpgChannelLoader.getInstance(context)
                .loadEpgChannel(new PrefsManager(context).getEpgChannelUrl(favorite.getChannelId(), day)).blockingGet());
        // A failed response or an empty body falls through to the end, just like an asset that is
        // not in the list, and the favorite is returned unchanged.
        if (response.isSuccessful() && response.body() != null) {
            for (DOBroadcastEntity broadcast : response.body().getBroadcastList()) {
                if (broadcast.getAssetId().equals(favorite.getAssetId())) {
                    // Asset id, channel id and type stay the favorite's. Title, channel name and
                    // both times come from the broadcast.
                    return new FavoriteEntity(favorite.getAssetId(), favorite.getChannelId(), broadcast.getTitle(),
                            broadcast.getChannelName(), broadcast.getTimestart(), broadcast.getTimeend(),
                            favorite.getType());
                }
            }
        }
        return favorite;
    }
}
