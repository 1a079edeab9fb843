package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry reached here serves, and for its ad
 * service, which is not rebuilt: loadAd makes the ad loaded at once, and show() opens it and
 * closes it at once, so that the app goes on as after a real ad.
 */
public class InterstitialAd {

	private AdRequest request;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	/**
	 * The id is ignored; the SDK needs one set before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return request != null;
	}

	public void show() {
		if (request == null) {
			return;
		}
		request = null;
		if (listener != null) {
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
