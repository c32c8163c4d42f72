/*
 * Stand-in for the AdMob SDK's InterstitialAd: never receives an ad, as on an offline device.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener = null;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports NETWORK_ERROR on the main thread after the caller returns, to the listener set by
	 * then.
	 */
	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// Always NETWORK_ERROR, unlike the SDK, which requests a real ad.
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NETWORK_ERROR);
				}
			}
		});
	}

	/** Shows the ad; does nothing, since no ad is ever ready. */
	public void show() {
	}
}
