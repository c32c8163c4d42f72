/*
 * Stand-in for the AdMob SDK's AdView: a view that loads and shows nothing and takes no space.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		// Always hidden, unlike the SDK's banner view.
		setVisibility(GONE);
	}

	/** Destroys the ad view; there is nothing to release. */
	public void destroy() {
	}
}
