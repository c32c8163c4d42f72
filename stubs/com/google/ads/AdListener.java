/*
 * Stand-in for the AdMob SDK's AdListener. The stand-in ads only ever call onFailedToReceiveAd.
 */
package com.google.ads;

public interface AdListener {
	/** An ad was received. */
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	/** An ad is shown full screen. */
	void onPresentScreen(Ad ad);

	/** A full screen ad was dismissed. */
	void onDismissScreen(Ad ad);

	/** An ad click leaves the application. */
	void onLeaveApplication(Ad ad);
}
