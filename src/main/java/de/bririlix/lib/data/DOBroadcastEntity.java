/*
 * Models one broadcast as Gson reads it from JSON, each annotated field bound to its key, and
 * offers it through the EPGPlayerMediaItem, BroadcastItem and AdItem interfaces at once. Equality
 * and hash code rest only on the numeric id. Start and end times are stored in seconds and handed
 * out in milliseconds. Three fields without JSON keys (favorite type, selection, cinema image) are
 * set afterwards through setters, and ad blocking is decided from the attached videos.
 */
package de.bririlix.lib.data;

import com.google.gson.annotations.SerializedName;

import de.bririlix.lib.enums.EFavoriteType;
import de.bririlix.common.date.CinemaStartDate;
import de.bririlix.common.list.BroadcastItem;
import de.bririlix.common.list.AdItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DOBroadcastEntity implements EPGPlayerMediaItem, BroadcastItem, AdItem {

	/**
	 * Numeric thumb ratings from worst to best, 0 to 3; mThumbNumeric starts at -1, so an unset
	 * value falls below this range.
	 */
	public static final int THUMB_FLOP = 0;
	public static final int THUMB_OKAY = 1;
	public static final int THUMB_TOP = 2;
	public static final int THUMB_PERFECT = 3;

	private static final long serialVersionUID = 2308190753596930121L;

	public static final long PREVIOUS_DAY_BROADCAST_ID = -2L;
	public static final long NEXT_DAY_BROADCAST_ID = -3L;

	/**
	 * Enum form of the thumb rating, read from the thumbId key; Gson matches the JSON strings UP,
	 * MIDDLE and DOWN to the constants by name.
	 */
	public static enum Thumb {
		UP, MIDDLE, DOWN
	}

	@SerializedName("actors")
	private List<Map<String, String>> mActors;

	@SerializedName("broadcasterId")
	private String mBroadcasterId;

	@SerializedName("broadcasterName")
	private String mBroadcasterName;

	@SerializedName("starttime")
	private CinemaStartDate mCinemaStart;

	@SerializedName("country")
	private String mCountry;

	@SerializedName("genre")
	private String mGenre;

	@SerializedName("director")
	private String mDirector;

	@SerializedName("conclusion")
	private String mConclusion;

	@SerializedName("currentTopics")
	private String mCurrentTopics;

	@SerializedName("images")
	private List<DOImages> mImages;

	@SerializedName("isHDTV")
	private boolean mHDTV;

	@SerializedName("isLive")
	private boolean mLive;

	@SerializedName("isNew")
	private boolean mNew;

	@SerializedName("isPayTv")
	private boolean mPayTv;

	@SerializedName("isTipOfTheDay")
	private boolean mTipOfTheDay;

	@SerializedName("lengthNetAndGross")
	private String mLengthNetAndGross;

	@SerializedName("preview")
	private String mPreview;

	@SerializedName("ratingAction")
	private int mRatingAction;

	@SerializedName("ratingDemanding")
	private int mRatingDemanding;

	@SerializedName("ratingErotic")
	private int mRatingErotic;

	@SerializedName("ratingHumor")
	private int mRatingHumor;

	@SerializedName("ratingSuspense")
	private int mRatingSuspense;

	@SerializedName("is_prime_time")
	private boolean mPrimetime;

	@SerializedName("thumbId")
	private Thumb mThumbId;

	/**
	 * Starts at -1 and keeps that value when the response has no thumbIdNumeric key, because Gson
	 * runs the field initializers through the implicit no-argument constructor.
	 */
	@SerializedName("thumbIdNumeric")
	private int mThumbNumeric = -1;

	@SerializedName("anchorman")
	private String mAnchorman;

	@SerializedName("assetId")
	private String mAssetId;

	@SerializedName("commentBroadcast")
	private String mCommentBroadcast;

	@SerializedName("studio_guests")
	private List<String> mStudioGuests;

	@SerializedName("text")
	private String mText;

	/**
	 * Held in seconds as delivered; getTimeend multiplies by 1000 to produce milliseconds.
	 */
	@SerializedName("timeend")
	private long mTimeend;

	@SerializedName("timestart")
	private long mTimestart;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("subline")
	private String mSubline;

	@SerializedName("teaser_title")
	private String mTeaserTitle;

	@SerializedName("teaser")
	private String mTeaser;

	@SerializedName("sart_id")
	private String mSartId;

	@SerializedName("year")
	private int mYear;

	@SerializedName("originalTitle")
	private String mOriginalTitle;

	@SerializedName("size")
	private int mSize;

	@SerializedName("seasonNumber")
	private String mSeasonNumber;

	@SerializedName("body")
	private String mBody;

	@SerializedName("url")
	private String mUrl;

	@SerializedName("externalUri")
	private String mExternalUri;

	@SerializedName("author")
	private String mAuthor;

	@SerializedName("authorComment")
	private String mAuthorComment;

	@SerializedName("provider")
	private String mProvider;

	@SerializedName("isOriginalText")
	private boolean mOriginalText;

	@SerializedName("repeatHint")
	private String mRepeatHint;

	@SerializedName("id")
	private long mId;

	@SerializedName("episodeTitle")
	private String mEpisodeTitle;

	@SerializedName("episodeNumber")
	private String mEpisodeNumber;

	/**
	 * Starts at -1 and keeps that value when the childrenInfo key is absent.
	 */
	@SerializedName("childrenInfo")
	private int mChildrenInfo = -1;

	@SerializedName("sharingId")
	private String mSharingId;

	@SerializedName("trackingId")
	private String mTrackingId;

	@SerializedName("videos")
	private List<DOVideo> mVideos;

	@SerializedName("fsk")
	private int mFsk;

	/**
	 * Read through isRestart.
	 */
	@SerializedName("isReplayAllowed")
	private boolean mIsRestart;

	private EFavoriteType mFavoriteType;
	private boolean mSelected;
	private String mCinemaImageUrl;

	/**
	 * Only the first video is consulted: true when the list is non-null, non-empty and its first
	 * entry reports blocking; a null or empty list yields false.
	 */
	@Override
	public boolean blockAds() {
		return (getVideos() != null && !getVideos().isEmpty() && getVideos().get(0).blockAds());
	}

	/**
	 * Equality uses only mId and requires the exact class, so a subclass instance never equals a
	 * DOBroadcastEntity even with the same id, while two entities with id 42 compare equal
	 * whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (null == obj) {
			return false;
		}

		if (DOBroadcastEntity.class != obj.getClass()) {
			return false;
		}

		DOBroadcastEntity other = (DOBroadcastEntity) obj;

		if (this.mId != other.mId) {
			return false;
		}

		return true;
	}

	public List<Map<String, String>> getActors() {
		return this.mActors;
	}

	public String getAnchorman() {
		return this.mAnchorman;
	}

	@Override
	public String getAssetId() {
		// An id of NOT_SET (-1) always yields the string "-1", whatever mAssetId holds.
		if (NOT_SET == mId) {
			return String.valueOf(NOT_SET);
		} else {
			// Any other id returns mAssetId unchanged, null included; getID is the variant that
			// falls back to the numeric id.
			return this.mAssetId;
		}
	}

	public String getAuthor() {
		return this.mAuthor;
	}

	public String getAuthorComment() {
		return this.mAuthorComment;
	}

	public String getBody() {
		return this.mBody;
	}

	@Override
	public String getBroadcastTitle() {
		return this.mTitle;
	}

	@Override
	public String getBroadcasterId() {
		return this.mBroadcasterId;
	}

	@Override
	public String getBroadcasterName() {
		return this.mBroadcasterName;
	}

	/**
	 * The channel accessors read the same fields as the broadcaster accessors.
	 */
	@Override
	public String getChannelId() {
		return this.mBroadcasterId;
	}

	@Override
	public String getChannelName() {
		return this.mBroadcasterName;
	}

	public int getChildrenInfo() {
		return mChildrenInfo;
	}

	public String getCinemaImageUrl() {
		return this.mCinemaImageUrl;
	}

	public String getCinemaStart() {
		// Null when no cinema start was parsed.
		return this.mCinemaStart != null ? this.mCinemaStart.getDateString() : null;
	}

	/**
	 * Boxed, so a missing cinema start can be reported as null instead of a number.
	 */
	public Long getCinemaStartMillis() {
		return this.mCinemaStart != null ? this.mCinemaStart.getMillis() : null;
	}

	public String getCommentBroadcast() {
		return this.mCommentBroadcast;
	}

	public String getConclusion() {
		return this.mConclusion;
	}

	public String getCountry() {
		return this.mCountry;
	}

	public String getCurrentTopics() {
		return this.mCurrentTopics;
	}

	public String getDirector() {
		return this.mDirector;
	}

	public String getEpisodeNumber() {
		return mEpisodeNumber;
	}

	public String getEpisodeTitle() {
		return mEpisodeTitle;
	}

	public String getExternalUri() {
		return this.mExternalUri;
	}

	public int getFSK() {
		return this.mFsk;
	}

	public EFavoriteType getFavoriteType() {
		return this.mFavoriteType;
	}

	public int getFsk() {
		return this.mFsk;
	}

	public String getGenre() {
		return this.mGenre;
	}

	/**
	 * Returns the same string as getGenre; there is no separate field for a finer genre.
	 */
	@Override
	public String getGenreFine() {
		return this.mGenre;
	}

	/**
	 * The headline, getTitle and getBroadcastTitle all return mTitle.
	 */
	@Override
	public String getHeadLine() {
		return mTitle;
	}

	/**
	 * Prefers the asset id string; without one the numeric id is turned into text, so mId 42 with
	 * no asset id gives "42".
	 */
	@Override
	public String getID() {
		if (mAssetId == null) {
			return String.valueOf(mId);
		} else {
			return mAssetId;
		}
	}

	public long getId() {
		return this.mId;
	}

	public List<DOImages> getImages() {
		return this.mImages;
	}

	public String getLengthNetAndGross() {
		return this.mLengthNetAndGross;
	}

	public String getOriginalTitle() {
		return this.mOriginalTitle;
	}

	public String getPreview() {
		return this.mPreview;
	}

	public String getProvider() {
		return this.mProvider;
	}

	public int getRatingAction() {
		return this.mRatingAction;
	}

	public int getRatingDemanding() {
		return this.mRatingDemanding;
	}

	public int getRatingErotic() {
		return this.mRatingErotic;
	}

	public int getRatingHumor() {
		return this.mRatingHumor;
	}

	public int getRatingSuspense() {
		return this.mRatingSuspense;
	}

	public String getRepeatHint() {
		return this.mRepeatHint;
	}

	@Override
	public String getSartId() {
		return this.mSartId;
	}

	public String getSeasonNumber() {
		return mSeasonNumber;
	}

	public String getSharingId() {
		return this.mSharingId;
	}

	public int getSize() {
		return this.mSize;
	}

	public List<String> getStudioGuests() {
		return this.mStudioGuests;
	}

	public String getSubline() {
		return this.mSubline;
	}

	public String getTeaser() {
		return this.mTeaser;
	}

	public String getText() {
		return this.mText;
	}

	public Thumb getThumbId() {
		return this.mThumbId;
	}

	@Override
	public int getThumbIdNumeric() {
		return this.mThumbNumeric;
	}

	public int getThumbNumeric() {
		return this.mThumbNumeric;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getTimeEndInMillis() {
		// Delegates to getTimeend, which has already turned seconds into milliseconds.
		return getTimeend();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getTimeStartInMillis() {
		return getTimestart();
	}

	public long getTimeend() {
		// TimeUnit.SECONDS.toMillis(1L) is 1000, so a stored 3600 becomes 3,600,000; the product
		// is computed as a long.
		return this.mTimeend * TimeUnit.SECONDS.toMillis(1L);
	}

	public long getTimestart() {
		// Same seconds-to-milliseconds conversion as getTimeend.
		return this.mTimestart * TimeUnit.SECONDS.toMillis(1L);
	}

	@Override
	public String getTitle() {
		return this.mTitle;
	}

	@Override
	public String getTrackingId() {
		return mTrackingId;
	}

	public String getUrl() {
		return this.mUrl;
	}

	public List<DOVideo> getVideos() {
		return this.mVideos;
	}

	public int getYear() {
		return this.mYear;
	}

	@Override
	public int hashCode() {
		// Hashes only mId to stay consistent with equals: the high and low 32 bits are XOR-ed as
		// Long.hashCode does, then offset by 31, so mId 5 gives 36.
		int result = 31 + (int) (this.mId ^ (this.mId >>> 32));
		return result;
	}

	/**
	 * Selection state for list use; it is not bound to a JSON key and equals ignores it.
	 */
	public boolean isChecked() {
		return this.mSelected;
	}

	public boolean isHDTV() {
		return this.mHDTV;
	}

	public boolean isLive() {
		return mLive;
	}

	public boolean isNew() {
		return mNew;
	}

	public boolean isOriginalText() {
		return this.mOriginalText;
	}

	public boolean isPayTv() {
		return this.mPayTv;
	}

	public boolean isPrimetime() {
		return mPrimetime;
	}

	public boolean isRestart() {
		return mIsRestart;
	}

	@Override
	public boolean isTipOfTheDay() {
		return mTipOfTheDay;
	}

	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public void setBody(String body) {
		this.mBody = body;
	}

	public void setBroadcasterId(String broadcasterId) {
		this.mBroadcasterId = broadcasterId;
	}

	public void setBroadcasterName(String broadcasterName) {
		this.mBroadcasterName = broadcasterName;
	}

	public void setChecked(boolean selected) {
		this.mSelected = selected;
	}

	public void setCinemaImageUrl(String cinemaImageUrl) {
		this.mCinemaImageUrl = cinemaImageUrl;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}

	public void setFavoriteType(EFavoriteType type) {
		this.mFavoriteType = type;
	}

	public void setGenre(String genre) {
		this.mGenre = genre;
	}

	/**
	 * Changing the id changes equality and hash code, so it must not be altered while the entity
	 * sits in a hash-based set or map.
	 */
	public void setId(long id) {
		this.mId = id;
	}

	public void setImages(List<DOImages> images) {
		this.mImages = images;
	}

	public void setLive(boolean live) {
		this.mLive = live;
	}

	public void setNew(boolean nEw) {
		mNew = nEw;
	}

	public void setPrimetime(boolean primetime) {
		this.mPrimetime = primetime;
	}

	public void setProvider(String provider) {
		this.mProvider = provider;
	}

	public void setSize(int size) {
		this.mSize = size;
	}

	public void setTeaser(String teaser) {
		this.mTeaser = teaser;
	}

	public void setText(String text) {
		this.mText = text;
	}

	/**
	 * Takes seconds, not milliseconds: the getters multiply by 1000, so a value given in
	 * milliseconds would come out a thousand times too large.
	 */
	public void setTimeend(long timeend) {
		this.mTimeend = timeend;
	}

	/**
	 * Also in seconds, matching setTimeend.
	 */
	public void setTimestart(long timestart) {
		this.mTimestart = timestart;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setYear(int year) {
		this.mYear = year;
	}

	@Override
	public String toString() {
		// Builds a debug string from most fields; mVideos, mAssetId, mSharingId and mTrackingId
		// are among those left out.
		return "DOBroadcastEntity [mId=" + mId + ", mActors=" + mActors + ", mBroadcasterId=" + mBroadcasterId
				+ ", mBroadcasterName=" + mBroadcasterName + ", mCountry=" + mCountry + ", mGenre=" + mGenre
				+ ", mDirector=" + mDirector + ", conclusion=" + mConclusion + ", mImages=" + mImages + ", mHDTV="
				+ mHDTV + ", mLive=" + mLive + ", mNew=" + mNew + ", mPayTv=" + mPayTv + ", mTipOfTheDay="
				+ mTipOfTheDay + ", mLengthNetAndGross=" + mLengthNetAndGross + ", mPreview=" + mPreview
				+ ", mRatingHumor=" + mRatingHumor + ", mRatingSuspense=" + mRatingSuspense + ", mThumbId=" + mThumbId
				+ ", mAnchorman=" + mAnchorman + ", mStudioGuests=" + mStudioGuests + ", mText=" + mText + ", mTimeend="
				+ mTimeend + ", mTimestart=" + mTimestart + ", mTitle=" + mTitle + ", mTeaserTitle=" + mTeaserTitle
				+ ", mTeaser=" + mTeaser + ", mSartId=" + mSartId + ", mYear=" + mYear + ", mOriginalTitle="
				+ mOriginalTitle + ", mRatingAction=" + mRatingAction + ", mRatingDemanding=" + mRatingDemanding
				+ ", mRatingErotic=" + mRatingErotic + ", mPrimetime=" + mPrimetime + ", mSize=" + mSize
				+ ", mCurrentTopics=" + mCurrentTopics + ", mSeasonNumber=" + mSeasonNumber + ", mBody=" + mBody
				+ ", mUrl=" + mUrl + ", mAuthor=" + mAuthor + ", mProvider=" + mProvider + ", mProviderUrl="
				+ mRepeatHint + ", mEpisodeTitle=" + mEpisodeTitle + ", mEpisodeNumber=" + mEpisodeNumber
				+ ", mFsk=" + mFsk + "]";
	}

	/**
	 * List type code 3 for broadcasts, whereas the list items in the list package return 0.
	 */
	@Override
	public int getType() {
		return 3;
	}
}
