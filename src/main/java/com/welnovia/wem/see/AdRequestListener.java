/*
 * Receives request callbacks from the Millennial Media SDK for one interstitial ad and logs
 * overlay, caching, completion and failure events under one tag. A completed request shows the ad
 * at once, so callers only need to start a request with this listener attached.
 */
package com.welnovia.wem.see;

import android.util.Log;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.RequestListener;

/**
 * Logs interstitial ad request events and displays the ad once its request
 * has completed.
 * 
 */
class AdRequestListener implements RequestListener {
	/**
	 * Kept from the constructor; no callback here reads it.
	 */
	final SearchActivity activity;
	/**
	 * The interstitial that requestCompleted displays, normally the same ad whose request reported
	 * here.
	 */
	final MMInterstitial ad;

	AdRequestListener(SearchActivity activity, MMInterstitial ad) {
		this.activity = activity;
		this.ad = ad;
	}

	@Override
	public void MMAdOverlayLaunched(MMAd mmAd) {
		Log.i("MillennialMediaSDK",
				"Millennial Media Ad (" + mmAd.getApid()
						+ ") Overlay Launched");
	}
	
	@Override
	public void onSingleTap(MMAd mmAd) {

	}

	@Override
	public void requestCompleted(MMAd mmAd) {
		Log.i("MillennialMediaSDK",
				"Millennial Media Ad (" + mmAd.getApid()
						+ ")  request Completed");
		// Displays as soon as loading completes; a failed request shows nothing and only logs.
		ad.display();

	}

	@Override
	public void requestFailed(MMAd mmAd, MMException error) {
		// The error code fills %d and the message fills %s.
		Log.i("MillennialMediaSDK", String.format("Millennial Media Ad ("
				+ mmAd.getApid() + ") fetch request failed with error: %d %s.",
				error.getCode(), error.getMessage()));
	}

	@Override
	public void MMAdOverlayClosed(MMAd mmAd) {

	}


	@Override
	public void MMAdRequestIsCaching(MMAd mmAd) {
		Log.i("MillennialMediaSDK",
				"Millennial Media Ad (" + mmAd.getApid()
						+ ") caching started");
	}

}
