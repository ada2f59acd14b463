/*
 * Process-wide singleton that keeps the loaded channel list and the views derived from it: an id
 * map, an alphabetical list with letter headers, category lists, and the set of premium (EpgPlus)
 * channel ids. getChannelListObservable replaces the list and then rebuilds every view, as
 * setPremium does when the premium flag changes. The ordered channel selection lives in
 * ChannelSelectionDb, seeded from the preferences when the database is empty, and is mirrored in
 * mSelectedChannelIds. The selection and a date drive per-channel EPG requests whose broadcasts
 * are merged into one time-ordered overview.
 */
package de.bririlix.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import de.bririlix.App;
import de.bririlix.R;
import de.bririlix.api.EpgChannelLoader;
import de.bririlix.api.mapper.EpgResponseMapper;
import de.bririlix.bus.BusProvider;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.core.account.UserSession;
import de.bririlix.core.list.ListItem;
import de.bririlix.core.remote.request.ChannelListRequest;
import de.bririlix.core.time.DateComparator;
import de.bririlix.core.tracking.MixpanelTracker;
import de.bririlix.core.tracking.TrackingUtils;
import de.bririlix.data.list.DateSelectListItem;
import de.bririlix.events.LoginStateEvent;
import de.bririlix.events.MyChannelsSavedEvent;
import de.bririlix.favorite.model.FavoriteChanges;
import de.bririlix.greendao.generated.BroadcastDao;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.data.DOChannel;
import de.bririlix.lib.data.DOEPGChannel;
import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.sql.ChannelSelectionDb;
import de.bririlix.transform.BroadcastMapper;
import de.bririlix.util.CalendarUtils;
import de.bririlix.util.ChannelCategoryBuilder;
import de.bririlix.util.PrefsManager;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import retrofit2.Response;
import timber.log.Timber;

import javax.inject.Inject;

public final class DataManager {

	/**
	 * Number of days offered after today in the date picker for non-premium users;
	 * getTVSDateSelectData turns 6 into 7 entries (today, tomorrow and five more days).
	 */
	private static final int DEFAULT_DATE_SELECTION = 6;
	/**
	 * Premium counterpart of DEFAULT_DATE_SELECTION: 13 yields 14 date entries.
	 */
	private static final int PREMIUM_DATE_SELECTION = 13;

	private static DataManager sInstance;

	private Context mContext;
	/**
	 * Assigned only in setPremium and read by every premium filter on channels and dates;
	 * isPremium also accepts mPremiumLiveTVUser.
	 */
	private boolean mPremium;

	@Inject
	PrefsManager mPrefs;

	@Inject
	MixpanelTracker mMixpanel;

	/**
	 * Filled only by buildChannelMapById; entries are added but never removed, so ids from an
	 * earlier build stay resolvable.
	 */
	private Map<String, DOChannel> mChannelsById;
	private List<DOChannel> mChannelList;
	private List<ListItem> mChannelsWithCategories;
	private List<ListItem> mChannelsWithCategoriesNoMyChannels;
	private List<ListItem> mChannelsWithAlphabet;
	/**
	 * Ids of every EpgPlus channel seen while scanning the channel list; null until such a channel
	 * is scanned, then grown lazily by several methods and never shrunk.
	 */
	private Set<String> mPremiumChannelIds;
	/**
	 * Ordered selection shared by reference with callers of getSelectedChannelIds and changed in
	 * place by the premium filters and updateChannelSelectionStatus.
	 */
	private List<String> mSelectedChannelIds;
	/**
	 * Ids of all loaded channels in server order; used to prune the stored selection and to break
	 * ties when sorting the overview.
	 */
	private List<String> mChannelIds;

	private final ChannelSelectionDb mDB;
	private boolean mPremiumLiveTVUser;

	/**
	 * Creates the instance once under the class lock and keeps only the application context, so
	 * the long-lived singleton does not hold a shorter-lived context.
	 */
	public static synchronized DataManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataManager(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Injection fills mPrefs and mMixpanel; registering on the bus lets onLoginStateEvent receive
	 * login changes.
	 */
	private DataManager(Context context) {
		App.getAppComponent().inject(this);
		BusProvider.getInstance().register(this);

		mContext = context;
		mDB = ChannelSelectionDb.getInstance(context);
		mChannelsById = new HashMap<String, DOChannel>();
	}

	/**
	 * Indexes only the channels available under the current premium status, and records EpgPlus
	 * ids through getAvailableChannels as a side effect.
	 */
	private synchronized void buildChannelMapById() {

		if (mChannelsById == null) {
			mChannelsById = new HashMap<String, DOChannel>();
		}

		if (mChannelList != null) {
			for (DOChannel channel : getAvailableChannels()) {
				mChannelsById.put(channel.getId(), channel);
				if (channel.isEpgPlus()) {
					if (mPremiumChannelIds == null) {
						mPremiumChannelIds = new HashSet<String>();
					}
					mPremiumChannelIds.add(channel.getId());
				}
			}
		}
	}

	/**
	 * Sorts a fresh copy of the available channels by lower-cased name under the German locale,
	 * then inserts letter headers. Example: ARD, Arte, BR becomes #, ARD, Arte, B, BR; no header
	 * goes before the first channel because previous is null, so the leading "#" covers that
	 * group. A name starting with a non-letter gets no header and stays under the previous one.
	 * Every name must be non-null and non-empty for charAt(0).
	 */
	public synchronized void buildChannelListByAlphabet() {
		List<DOChannel> filteredList = getAvailableChannels();

		Collections.sort(filteredList, new Comparator<DOChannel>() {

			@Override
			public int compare(DOChannel lhs, DOChannel rhs) {
				return lhs.getName().toLowerCase(Locale.GERMANY)
						.compareTo(rhs.getName().toLowerCase(Locale.GERMANY));
			}
		});

		mChannelsWithAlphabet = new ArrayList<ListItem>();
		mChannelsWithAlphabet.addAll(filteredList);

		if (mChannelsWithAlphabet.size() > 0) {
			DOChannel previous = null;

			// insert a letter header before each channel whose first letter differs from the previous one
			ListIterator<ListItem> iter = mChannelsWithAlphabet.listIterator();
			while (iter.hasNext()) {
				DOChannel current = (DOChannel) iter.next();
				char firstLetter = current.getName().toUpperCase(
						Locale.GERMANY).charAt(0);
				if (previous != null
						&& firstLetter != previous.getName()
								.toUpperCase(Locale.GERMANY).charAt(0)) {
					if (Character.isLetter(firstLetter)) {
						// previous() steps back over the current channel so add() places the
						// header before it; next() then returns the same channel again, leaving
						// the iterator just after it.
						iter.previous();
						iter.add(new DOChannelCategory(String
								.valueOf(firstLetter)));
						iter.next();
					}
				}
				previous = current;
			}

			// Added only when the list has entries, so an empty channel list yields an empty view.
			mChannelsWithAlphabet.add(0, new DOChannelCategory("#"));
		}
	}

	/**
	 * Builds both category views from the same filtered list; the first ends up holding the
	 * my-channels part followed by all plain categories.
	 */
	public void buildChannelListByCategory() {
		List<DOChannel> filteredList = getAvailableChannels();

		mChannelsWithCategories = ChannelCategoryBuilder.buildWithMyChannels(mContext,
				filteredList, getSelectedChannelIds());

		mChannelsWithCategoriesNoMyChannels = ChannelCategoryBuilder
				.buildCategories(filteredList);

		mChannelsWithCategories.addAll(mChannelsWithCategoriesNoMyChannels);
	}

	public List<DOChannel> getAvailableChannelsList() {
		return getAvailableChannels();
	}

	/**
	 * Checks the id map first and falls back to a linear scan of available channels when the map
	 * lacks the id. Returns null for a null id, an unknown id or a premium channel unavailable
	 * without premium. The scan also records EpgPlus ids of channels it passes before the match.
	 */
	public DOChannel getChannelById(String id) {
		DOChannel channel = null;
		if (mChannelsById != null) {
			channel = mChannelsById.get(id);
			if (channel != null) {
				return channel;
			}
		}

		if (mChannelList != null) {
			List<DOChannel> filteredList = getAvailableChannels();

			if (id != null) {
				for (DOChannel filteredChannel : filteredList) {
					if (filteredChannel.getId().equals(id)) {
						return filteredChannel;
					}
					if (filteredChannel.isEpgPlus()) {
						if (mPremiumChannelIds == null) {
							mPremiumChannelIds = new HashSet<String>();
						}
						mPremiumChannelIds.add(filteredChannel.getId());
					}
				}
			}
		}

		return channel;
	}

	/**
	 * Scans the full list, premium channels included regardless of status; a null id matches
	 * nothing and yields null.
	 */
	public DOChannel getChannelByIdAll(String id) {
		if (mChannelList != null) {
			for (DOChannel channel : mChannelList) {
				if (channel.getId().equals(id)) {
					return channel;
				}
			}
		}

		return null;
	}

	public List<DOChannel> getChannelList() {
		return mChannelList;
	}

	/**
	 * Nothing runs until subscribed, and the request is subscribed on the io scheduler. On success
	 * the main thread keeps only channels with an id, replaces mChannelList and mChannelIds and
	 * prunes the stored selection; the views are then rebuilt on io and the response is delivered
	 * on the main thread. The rebuild also runs after an unsuccessful response, using the previous
	 * list.
	 */
	public Single<Response<List<DOChannel>>> getChannelListObservable(
	        ChannelListRequest request) {
		return request.load(mPrefs.getChannelListUrl())
		        .observeOn(AndroidSchedulers.mainThread())
		        .doOnSuccess(new Consumer<Response<List<DOChannel>>>() {
			        @Override
			        public void accept(Response<List<DOChannel>> response) throws Exception {
				        List<DOChannel> channelListAll = response.body();
				        if (response.isSuccessful() && channelListAll != null) {
					        List<String> channelIds = new ArrayList<String>();
					        List<DOChannel> channels = new ArrayList<DOChannel>();
					        for (DOChannel channel : channelListAll) {
						        // Channels without an id are dropped, so every kept channel can be
						        // keyed in the map and in mChannelIds.
						        if (channel.getId() != null) {
							        channelIds.add(channel.getId());
							        channels.add(channel);
						        }
					        }

					        mChannelList = channels;
					        mChannelIds = channelIds;

					        // drop selected channels that no longer exist
					        List<String> selected = getSelectedChannelIds();
					        for (String channel : selected) {
						        if (!mChannelIds.contains(channel)) {
							        mDB.removeChannel(channel);
						        }
					        }
				        }
			        }
		        }).observeOn(Schedulers.io())
		        .flatMap(new Function<Response<List<DOChannel>>, SingleSource<Response<List<DOChannel>>>>() {
			        @Override
			        public SingleSource<Response<List<DOChannel>>> apply(final Response<List<DOChannel>> response) throws Exception {
				        return Single.fromCallable(new Callable<Response<List<DOChannel>>>() {
					        @Override
					        public Response<List<DOChannel>> call() throws Exception {
						        // Rebuilding sorts and rescans the whole list; it runs here on the
						        // io scheduler after mChannelList has already been replaced.
						        rebuildChannelLists();
						        return response;
					        }
				        });
			        }
		        }).subscribeOn(Schedulers.io())
		        .observeOn(AndroidSchedulers.mainThread());
	}

	public List<ListItem> getChannelsWithAlphabet() {
		return mChannelsWithAlphabet;
	}

	public List<ListItem> getChannelsWithCategories() {
		return mChannelsWithCategories;
	}

	public List<ListItem> getChannelsWithCategoriesNoMyChannels() {
		return mChannelsWithCategoriesNoMyChannels;
	}

	/**
	 * Returns null, not a Single, when cIds is null. Otherwise the result holds one DOEPGChannel
	 * per id whose load succeeded with a non-empty broadcast list, ordered as in cIds;
	 * unsuccessful or empty responses are dropped silently, but an error raised by any load fails
	 * the whole Single.
	 */
	public Single<List<DOEPGChannel>> getEPGChannelGridsRx(
	        final List<String> cIds, final Calendar calendar,
	        final boolean loadParallel) {
		if (cIds == null) {
			return null;
		}

		// Without premium the premium ids are removed from the caller's list in place, which also
		// changes mSelectedChannelIds when that list is the one passed in.
		if (!hasPremiumStatus() && mPremiumChannelIds != null) {
			cIds.removeAll(mPremiumChannelIds);
		}

		// Lazily loads the selection from the preferences when none is held yet.
		if (mSelectedChannelIds == null || mSelectedChannelIds.isEmpty()) {
			mSelectedChannelIds = mPrefs.getSelectedChannelIds();
			mMixpanel.trackSelectedChannelCount(mSelectedChannelIds.size());
		}

		final Calendar cal;

		// Without a date the current time is used, moved back one day when
		// DateComparator.isBeforeDayChange reports true. Calendar is lenient by default, so on the
		// 1st the day 0 rolls over to the last day of the previous month.
		if (calendar == null) {
			cal = CalendarUtils.now();
			if (DateComparator.isBeforeDayChange(cal)) {
				cal.set(Calendar.DAY_OF_MONTH,
				        cal.get(Calendar.DAY_OF_MONTH) - 1);
			}
		} else {
			cal = calendar;
		}

		return Observable.fromIterable(cIds)
		        .filter(new Predicate<String>() {
			        @Override
			        public boolean test(String s) throws Exception {
				        return !TextUtils.isEmpty(s);
			        }
		        }).map(new Function<String, String>() {
			        @Override
			        public String apply(String id) throws Exception {
				        return mPrefs.getEpgChannelUrl(id, cal);
			        }
		        })
		        .flatMapSingle(new Function<String, Single<Response<DOEPGChannel>>>() {
			        @Override
			        public Single<Response<DOEPGChannel>> apply(String url) throws Exception {
				        Single<Response<DOEPGChannel>> single = EpgChannelLoader.getInstance(mContext)
				                .loadEpgChannel(url);
				        // With loadParallel each load is subscribed on the io scheduler so
				        // flatMapSingle can run them at the same time; otherwise each is
				        // subscribed on the thread emitting the ids.
				        if (loadParallel) {
					        return single.subscribeOn(Schedulers.io());
				        }
				        return single;
			        }
		        }).map(new EpgResponseMapper())
		        .filter(new Predicate<Response<DOEPGChannel>>() {
			        @Override
			        public boolean test(Response<DOEPGChannel> response) throws Exception {
				        DOEPGChannel channel = response.body();
				        return response.isSuccessful() && channel != null
				                && channel.getBroadcastList() != null
				                && !channel.getBroadcastList().isEmpty();
			        }
		        }).map(new Function<Response<DOEPGChannel>, DOEPGChannel>() {
			        @Override
			        public DOEPGChannel apply(Response<DOEPGChannel> response) throws Exception {
				        return response.body();
			        }
		        }).toSortedList(new Comparator<DOEPGChannel>() {
			        @Override
			        public int compare(DOEPGChannel o1, DOEPGChannel o2) {
				        String id = o1.getId();
				        String id2 = o2.getId();

				        int id1Index = cIds.indexOf(id);
				        int id2Index = cIds.indexOf(id2);

				        if (id1Index > id2Index) {
					        return 1;
				        }
				        if (id1Index == id2Index) {
					        return 0;
				        }

				        return -1;
			        }
		        });
	}

	/**
	 * Emits every broadcast in the given channels whose asset id is a key of the changed
	 * favorites, after setting its new favorite type on that same object, so the entities inside
	 * channels change too. Returns an empty Observable when there are no changes or channels is
	 * null.
	 */
	public Observable<DOBroadcastEntity> getFavoriteChangedBroadcast(final FavoriteChanges favoriteChanges,
	                                                          List<DOEPGChannel> channels) {
		final Map<String, EFavoriteType> changedFavs = favoriteChanges.getChangedFavorites();
		if (changedFavs != null && !changedFavs.isEmpty() && channels != null) {
			return Observable.fromIterable(channels)
			        .flatMap(new Function<DOEPGChannel, Observable<DOBroadcastEntity>>() {
				        @Override
				        public Observable<DOBroadcastEntity> apply(DOEPGChannel epgChannel) throws Exception {
					        return Observable.fromIterable(epgChannel.getBroadcastList());
				        }
			        }).filter(new Predicate<DOBroadcastEntity>() {
				        @Override
				        public boolean test(DOBroadcastEntity broadcastEntity) throws Exception {
					        return changedFavs.keySet().contains(broadcastEntity.getAssetId());
				        }
			        }).map(new Function<DOBroadcastEntity, DOBroadcastEntity>() {
				        @Override
				        public DOBroadcastEntity apply(DOBroadcastEntity broadcastEntity) throws Exception {
					        broadcastEntity.setFavoriteType(changedFavs.get(broadcastEntity.getAssetId()));
					        return broadcastEntity;
				        }
			        });
		}
		return Observable.empty();
	}

	public Set<String> getPremiumChannelIds() {
		return mPremiumChannelIds;
	}

	/**
	 * Reads the preference ids, opens the database if needed and seeds an empty database from
	 * them. With basedOnPreferenceIds true and a filled database the held list is kept; otherwise
	 * it is reread from the database. Without premium the premium ids are then stripped, and a
	 * null or empty result falls back to the unfiltered preference ids. The returned list is
	 * mSelectedChannelIds itself, and the database stays open.
	 */
	public synchronized List<String> getSelectedChannelIds(
	        boolean basedOnPreferenceIds) {
		List<String> selectedChannelIds = null;
		selectedChannelIds = mPrefs.getSelectedChannelIds();

		if (!mDB.isOpen()) {
			mDB.open();
		}

		// fill an empty database with the ids stored in the preferences
		if (mDB.isEmpty()) {
			for (String id : selectedChannelIds) {
				// indexOf finds the first occurrence, so a duplicated id stores the position of
				// its first entry.
				mDB.insertChannel(id, selectedChannelIds.indexOf(id));
			}
			mSelectedChannelIds = mPrefs.getSelectedChannelIds();
		} else if (!basedOnPreferenceIds) {
			mSelectedChannelIds = mDB.getChannelIds();
		}

		if (!hasPremiumStatus() && mSelectedChannelIds != null
		        && mPremiumChannelIds != null) {
			mSelectedChannelIds.removeAll(mPremiumChannelIds);
		}
		if (mSelectedChannelIds == null || mSelectedChannelIds.isEmpty()) {
			mSelectedChannelIds = mPrefs.getSelectedChannelIds();
		}

		mMixpanel.trackSelectedChannelCount(mSelectedChannelIds.size());
		return mSelectedChannelIds;
	}

	/**
	 * Same seeding as getSelectedChannelIds, but with a running counter as position, mapping
	 * position to id. It neither filters premium ids nor touches mSelectedChannelIds, and it
	 * closes the database before returning.
	 */
	@SuppressLint("UseSparseArrays")
	public synchronized Map<Integer, String> getSelectedChannelIdsWithPosition() {
		List<String> selectedChannelIds = null;
		Map<Integer, String> selectedIdsMap = null;
		int count = 0;

		selectedChannelIds = mPrefs.getSelectedChannelIds();

		if (!mDB.isOpen()) {
			mDB.open();
		}

		if (mDB.isEmpty()) {
			selectedIdsMap = new HashMap<Integer, String>(
			        selectedChannelIds.size());
			for (String id : selectedChannelIds) {
				mDB.insertChannel(id, count);
				selectedIdsMap.put(count, id);
				count++;
			}
		} else {
			selectedIdsMap = mDB.getChannelIdsWithPosition();
		}

		mDB.close();

		return selectedIdsMap;
	}

	public synchronized List<String> getSelectedChannelIds() {
		return getSelectedChannelIds(false);
	}

	/**
	 * Resolves each selected id in selection order, skipping ids getChannelById cannot resolve;
	 * returns an empty list when no channel list has been loaded.
	 */
	public List<DOChannel> getSelectedChannels() {
		List<DOChannel> selectedList = new LinkedList<DOChannel>();
		if (mChannelList != null) {
			for (String id : getSelectedChannelIds()) {
				DOChannel channel = getChannelById(id);
				if (channel != null) {
					selectedList.add(channel);

					if (channel.isEpgPlus()) {
						if (mPremiumChannelIds == null) {
							mPremiumChannelIds = new HashSet<String>();
						}
						mPremiumChannelIds.add(channel.getId());
					}
				}
			}
		}
		return selectedList;
	}

	/**
	 * Builds date picker entries: today, tomorrow, then days minus one further days labeled with
	 * CalendarUtils.DATE_FORMAT. With ignoreMidnight every entry starts at the beginning of its
	 * day; otherwise each keeps the current time of day.
	 */
	public List<DateSelectListItem> getTVSDateSelectData(boolean ignoreMidnight) {
		List<DateSelectListItem> dateSelectList = new ArrayList<DateSelectListItem>();

		int days;
		if (hasPremiumStatus()) {
			days = PREMIUM_DATE_SELECTION;
		} else {
			days = DEFAULT_DATE_SELECTION;
		}

		Calendar now;
		if (ignoreMidnight) {
			now = CalendarUtils.getDayStart(CalendarUtils.now());
		} else {

			now = CalendarUtils.now();
		}

		String today = mContext.getString(R.string.date_today);
		// Each entry gets a clone because now is advanced in place for the following day.
		dateSelectList.add(new DateSelectListItem(today, (Calendar) now.clone()));

		now.add(Calendar.DAY_OF_MONTH, 1);

		String tomorrow = mContext.getString(R.string.date_tomorrow);
		dateSelectList.add(new DateSelectListItem(tomorrow, (Calendar) now.clone()));

		for (int i = 1; i < days; i = i + 1) { 
			now.add(Calendar.DAY_OF_MONTH, 1);
			String day = CalendarUtils.DATE_FORMAT.format(now.getTime());
			dateSelectList.add(new DateSelectListItem(day, (Calendar) now.clone()));
		}
		return dateSelectList;
	}

	/**
	 * Uses dateMillis directly as the cutoff, without the 05:00 adjustment of the Calendar
	 * overload.
	 */
	public Single<List<DOBroadcastEntity>> getTvOverviewSortedRx(long dateMillis, BroadcastDao dao) {
		return getTvOverviewSortedRx(dateMillis, null, dao);
	}

	/**
	 * Counts the selected flags on available channels, not mSelectedChannelIds; true only when
	 * exactly one is selected.
	 */
	public boolean isLastChannel() {
		List<DOChannel> filteredList = getAvailableChannels();

		int selected = 0;
		for (DOChannel channel : filteredList) {
			if (channel.isSelected()) {
				selected++;
			}
		}

		if (selected == 1) {
			return true;
		}

		return false;
	}

	/**
	 * Either regular premium or a premium live TV session counts here, while the premium filters
	 * in this class read only mPremium.
	 */
	public boolean isPremium() {
		return hasPremiumStatus() || mPremiumLiveTVUser;
	}

	public boolean isPremiumOld() {
		return mPremium;
	}

	/**
	 * A missing session clears the live TV premium flag.
	 */
	@Subscribe
	public void onLoginStateEvent(LoginStateEvent event) {
		UserSession session = ConnectionUtils.getSession();
		setPremiumLiveTVUser(session != null && session.isPremiumLiveTv());
	}

	/**
	 * A null argument falls back to the available channels. On the io scheduler each selected
	 * channel is stored with its index in the list as position and each unselected one is removed;
	 * then the category views are rebuilt and the database closed. MyChannelsSavedEvent is posted
	 * on the main thread only on completion; an error is just logged.
	 */
	public void saveMyChannels(List<DOChannel> channels) {
		if (channels == null) {
			channels = this.getAvailableChannels();
		}

		if (channels != null) {
			// emit the whole list as a single item
			Observable.<List<DOChannel>>just(channels)
			        .doOnNext(new Consumer<List<DOChannel>>() {
				        @Override
				        public void accept(List<DOChannel> channels) throws Exception {

					        if (!mDB.isOpen()) {
						        mDB.open();
					        }

					        for (DOChannel channel : channels) {
						        if (channel.isSelected()) {
							        // indexOf returns the first match, so a channel listed twice
							        // is stored with its first index.
							        mDB.insertChannel(channel.getId(), channels.indexOf(channel));
						        } else {
							        mDB.removeChannel(channel.getId());
						        }
					        }

					        buildChannelListByCategory();

					        mDB.close();
				        }
			        }).subscribeOn(Schedulers.io())
			        .observeOn(AndroidSchedulers.mainThread())
			        .subscribe(new DisposableObserver<List<DOChannel>>() {
				        @Override
				        public void onComplete() {
					        BusProvider.getInstance().post(new MyChannelsSavedEvent(true));

				        }

				        @Override
				        public void onError(Throwable e) {
					        Timber.e(e, "Error while saving my channel list");
				        }

				        @Override
				        public void onNext(List<DOChannel> channels) {
					        // nothing to do here
				        }
			        });
		}
	}

	/**
	 * updateSelectedChannelsDueToPremium runs before mPremium is assigned because it compares the
	 * new value with the old one via hasPremiumStatus(); the lists are rebuilt afterwards so they
	 * filter with the new flag.
	 */
	public synchronized void setPremium(boolean premium) {
		TrackingUtils.setPremium(mContext, premium);
		updateSelectedChannelsDueToPremium(premium);
		mPremium = premium;

		// refresh channel lists
		rebuildChannelLists();
	}

	private void rebuildChannelLists() {
		buildChannelListByCategory();
		buildChannelListByAlphabet();
		buildChannelMapById();
	}

	/**
	 * Returns a new list on each call, so callers may sort or change it. EpgPlus channels are kept
	 * only with premium status, yet every EpgPlus id is recorded in mPremiumChannelIds either way.
	 */
	private synchronized List<DOChannel> getAvailableChannels() {
		List<DOChannel> list = new ArrayList<DOChannel>();
		if (mChannelList != null) {
			for (DOChannel channel : mChannelList) {
				// premium channels are only available with premium status
				if (channel.isEpgPlus() && hasPremiumStatus() || !channel.isEpgPlus()) {
					list.add(channel);
				}
				if (channel.isEpgPlus()) {
					if (mPremiumChannelIds == null) {
						mPremiumChannelIds = new HashSet<String>();
					}

					mPremiumChannelIds.add(channel.getId());
				}
			}
		}
		return list;
	}

	private boolean hasPremiumStatus() {
		return mPremium;
	}

	private void setPremiumLiveTVUser(boolean premium) {
		mPremiumLiveTVUser = premium;
	}

	/**
	 * Losing premium strips premium ids from the held selection and falls back to the preference
	 * ids if nothing is left. Otherwise the selection is reloaded when it was never loaded or when
	 * premium is being switched on.
	 */
	private void updateSelectedChannelsDueToPremium(boolean premium) {
		if (!premium && mPremiumChannelIds != null && mSelectedChannelIds != null) {
			mSelectedChannelIds.removeAll(mPremiumChannelIds);
			if (mSelectedChannelIds.isEmpty()) {
				mSelectedChannelIds = mPrefs.getSelectedChannelIds();
			}
		} else if (mSelectedChannelIds == null || !hasPremiumStatus() && premium) {
			mSelectedChannelIds = getSelectedChannelIds();
		}

		mMixpanel.trackSelectedChannelCount(mSelectedChannelIds.size());
	}

	/**
	 * Toggles by the channel's own selected flag: selecting appends the id to the end of the held
	 * selection, deselecting removes it. mSelectedChannelIds must already be loaded, and nothing
	 * is stored until saveMyChannels.
	 */
	public void updateChannelSelectionStatus(DOChannel channel) {
		if (!channel.isSelected()) {
			mSelectedChannelIds.add(channel.getId());
			channel.setSelected(true);
		} else {
			mSelectedChannelIds.remove(channel.getId());
			channel.setSelected(false);
		}

		mMixpanel.trackSelectedChannelCount(mSelectedChannelIds.size());
	}

	/**
	 * Moves the cutoff to 05:00 on the given day. Example: for 14:30 the cutoff is 05:00 that day,
	 * so a broadcast ending at 05:10 stays and one ending at 04:50 is dropped.
	 */
	public Single<List<DOBroadcastEntity>> getTvOverviewSortedRx(
	        final Calendar calendar, String id, final BroadcastDao dao) {
		Calendar midnight = CalendarUtils.getDayStart(calendar);
		midnight.set(Calendar.HOUR_OF_DAY, 5);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);

		long dateMillis = midnight.getTimeInMillis();

		return getTvOverviewSortedRx(dateMillis, id, dao);
	}

	/**
	 * With an id only that channel is loaded; otherwise the selection is read when the Single is
	 * subscribed. EPG grids for the day of dateMillis load in parallel and pass through
	 * BroadcastMapper. Without premium a channel is kept only if it resolves to a non-EpgPlus
	 * channel. Broadcasts ending after dateMillis are flattened into one list.
	 */
	private Single<List<DOBroadcastEntity>> getTvOverviewSortedRx(
	        final long dateMillis, String id, final BroadcastDao dao) {
		Observable<List<String>> ids;
		if (!TextUtils.isEmpty(id)) {
			List<String> idList = new ArrayList<String>();
			idList.add(id);
			ids = Observable.<List<String>>just(idList);
		} else {
			ids = Observable
			        .fromCallable(new Callable<List<String>>() {
				        @Override
				        public List<String> call() throws Exception {
					        return getSelectedChannelIds();
				        }
			        });
		}

		return ids.flatMapSingle(new Function<List<String>, Single<List<DOEPGChannel>>>() {
			@Override
			public Single<List<DOEPGChannel>> apply(List<String> idList) throws Exception {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(dateMillis);

				return getEPGChannelGridsRx(idList,
				        CalendarUtils.getDayStart(cal),
				        true);
			}
		}).map(new BroadcastMapper(dao))
		        .concatMapIterable(new Function<List<DOEPGChannel>, Iterable<DOEPGChannel>>() {
			        @Override
			        public Iterable<DOEPGChannel> apply(List<DOEPGChannel> doepgChannels)
			                throws Exception {
				        return doepgChannels;
			        }
		        }).filter(new Predicate<DOEPGChannel>() {
			        @Override
			        public boolean test(DOEPGChannel doepgChannel) throws Exception {
				        boolean premium = hasPremiumStatus();
				        if (premium) {
					        return true;
				        }

				        DOChannel channel = getChannelById(doepgChannel.getId());

				        return channel != null && !channel.isEpgPlus();
			        }
		        })
		        .flatMapIterable(new Function<DOEPGChannel, Iterable<DOBroadcastEntity>>() {
			        @Override
			        public Iterable<DOBroadcastEntity> apply(DOEPGChannel doepgChannel)
			                throws Exception {
				        return doepgChannel.getBroadcastList();
			        }
		        })
		        .filter(new Predicate<DOBroadcastEntity>() {
			        @Override
			        public boolean test(DOBroadcastEntity entity) throws Exception {
				        return entity.getTimeend() > dateMillis;
			        }
		        })

		        .toSortedList(new Comparator<DOBroadcastEntity>() {
			        @Override
			        public int compare(DOBroadcastEntity lhs, DOBroadcastEntity rhs) {
				        // Sorts by start time; broadcasts starting together follow channel order
				        // in mChannelIds. Example: two 20:15 starts on channels at indexes 2 and 5
				        // give -3, so the first sorts ahead. An id absent from mChannelIds counts
				        // as index -1.
				        if (lhs.getTimestart() == rhs.getTimestart() && mChannelIds != null) {
					        return mChannelIds.indexOf(lhs.getBroadcasterId())
					                - mChannelIds.indexOf(rhs.getBroadcasterId());
				        }
				        return (int) (lhs.getTimestart() - rhs.getTimestart());
			        }
		        });
	}
}
