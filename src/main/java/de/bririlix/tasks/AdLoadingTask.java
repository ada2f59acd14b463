/*
 * Loads ads into several PublisherAdView instances one at a time. The background loop waits until
 * the shared mIsLoading flag from the previous view is cleared or ten seconds pass, then hands the
 * next weakly held view to the UI thread through publishProgress. There, the PublisherAdRequest
 * kept in the view's tag is loaded with a wrapping listener that clears the flag on load or
 * failure.
 */
package de.bririlix.tasks;

import android.os.AsyncTask;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdLoadingTask extends AsyncTask<Void, WeakReference<PublisherAdView>, Void> {

	/**
	 * Ten seconds in milliseconds, after which the loop stops waiting on a load that has not
	 * reported back.
	 */
	private static final int MAXIMUM_AD_LOADING_TIME = 10 * 1000;
	private List<WeakReference<PublisherAdView>> mWeakAdViews = new ArrayList<WeakReference<PublisherAdView>>();
	private long mStartTime;
	/**
	 * Written by the background loop and by UI-thread callbacks, hence volatile; true means a view
	 * was handed off and has not finished.
	 */
	private volatile boolean mIsLoading;

	public AdLoadingTask(PublisherAdView... adViews) {
		for (PublisherAdView adView : adViews) {
			if (adView != null) {
				mWeakAdViews.add(new WeakReference<PublisherAdView>(adView));
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (mWeakAdViews == null) {
			return null;
		}

		for (WeakReference<PublisherAdView> weakAdView : mWeakAdViews) {

			if (weakAdView == null) {
				continue;
			}

			mStartTime = System.currentTimeMillis();

			// Wait until the previous ad has finished loading or the timeout has passed
			while (mIsLoading && (mStartTime + MAXIMUM_AD_LOADING_TIME) > System.currentTimeMillis());

			// Set before publishing so the next iteration waits until this view's listener, or the
			// missing-tag branch, clears it.
			mIsLoading = true;

			publishProgress(weakAdView);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onProgressUpdate(WeakReference<PublisherAdView>... progress) {

		for (WeakReference<PublisherAdView> weakAdView : progress) {

			PublisherAdView adView = weakAdView.get();

			if (adView == null) {
				// A collected view cancels the whole task, so later views are not loaded.
				cancel(true);
			} else if (adView.getTag() instanceof PublisherAdRequest) {
				// Wraps the existing listener so its callbacks still fire while load success or
				// failure also resets the flag.
				adView.setAdListener(createAdListener(adView.getAdListener()));
				adView.loadAd((PublisherAdRequest) adView.getTag());
			} else {
				mIsLoading = false;
			}
		}
	}

	private AdListener createAdListener(final AdListener adListener) {

		return new AdListener() {

			@Override
			public void onAdClosed() {
				adListener.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adListener.onAdFailedToLoad(errorCode);
				mIsLoading = false;
			}

			@Override
			public void onAdLeftApplication() {
				adListener.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				adListener.onAdLoaded();
				mIsLoading = false;
			}

			@Override
			public void onAdOpened() {
				adListener.onAdOpened();
			}
		};
	}
}
